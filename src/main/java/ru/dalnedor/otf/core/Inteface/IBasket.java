/*
 * Declares the operations offered on the shopping basket for four kinds of item: ordinary, bonus,
 * additional and constructor products. Each kind has an add method, a removal by id (optionally
 * with a count) and a count query by id. Two update methods refresh the basket info and its
 * widget, and the basket total is read as a float.
 */
package ru.dalnedor.otf.core.Inteface;

import java.util.List;

import ru.dalnedor.otf.core.Classes.ConstructorItem;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.SimpleModItem;

// Интерфейс для работы с корзиной
public interface IBasket {
    void updateInfoBasket();
    void updateInfoWidgetBasket();
    void addProduct(ProductItem productItem, int count);
    void removeProduct(int id);
    void removeProduct(int id, int count);
    /**
     * This removal also passes the chosen modifiers along with the product id.
     */
    void removeProductWithModifiers(int id, List<SimpleModItem> list);
    void removeProductWithModifiers(int id, List<SimpleModItem> list, int count);
    void addBonusProduct(ProductItem productItem, int count);
    void removeBonusProduct(int id);
    void removeBonusProduct(int id, int count);
    void addAdditionalProduct(ProductItem productItem, int count);
    void removeAdditionalProduct(int id);
    void removeAdditionalProduct(int id, int count);
    void addConstructorProduct(ProductItem productItem, int count);
    /**
     * This overload adds a whole ConstructorItem rather than a product with a count.
     */
    void addConstructorProduct(ConstructorItem constructorItem);
    void removeConstructorProduct(int id);
    void removeConstructorProduct(int id, int count);
    int getCountProductItemsById(int id);
    int getCountBonusProductItemsById(int id);
    int getCountAdditionalProductItemsById(int id);
    int getCountConstructorProductItemsById(int id);
    float getTotalSumBasket();
}
