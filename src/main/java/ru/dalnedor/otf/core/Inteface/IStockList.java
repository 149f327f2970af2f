/*
 * Exposes the promotions as StockItem entries, read and replaced as a whole list.
 */
package ru.dalnedor.otf.core.Inteface;

import java.util.List;

import ru.dalnedor.otf.core.Classes.StockItem;

// Интерфейс для списка акций
public interface IStockList {
    List<StockItem> getStockList();
    void setStockList(List<StockItem> list);
}
