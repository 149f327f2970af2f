/*
 * Exposes a list of ProductItem bonus products that is read and replaced as a whole.
 */
package ru.dalnedor.otf.core.Inteface;

import java.util.List;

import ru.dalnedor.otf.core.Classes.ProductItem;

// Интерфейс для бонусных продуктов
public interface IBonusProductsList {
    List<ProductItem> getBonusProductsList();
    void setProductsList(List<ProductItem> list);
}
