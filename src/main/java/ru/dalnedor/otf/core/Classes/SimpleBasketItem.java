package ru.dalnedor.otf.core.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Строка корзины в ответе сервера на обновление корзины: товар, количество, цена текстом и
 * выбранные модификаторы. Сопоставляется с BasketItem через BasketItem.isEquals.
 */
public class SimpleBasketItem {
    private int id;
    private int count;
    private String priceDescription;
    private List<SimpleModItem> modifiers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one and kept.
     */
    public List<SimpleModItem> getModifiers() {
        if (modifiers == null) {
            modifiers = new ArrayList<>();
        }
        return modifiers;
    }

    public void setModifiers(List<SimpleModItem> modifiers) {
        this.modifiers = modifiers;
    }

    public SimpleBasketItem() {
        this.id = -1;
        this.count = 0;
        this.priceDescription = "";
        this.modifiers = new ArrayList<>();
    }
}
