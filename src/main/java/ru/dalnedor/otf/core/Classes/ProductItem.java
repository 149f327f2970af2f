/*
 * Holds one catalogue product as a plain bean: every field has a getter and setter, and the
 * constructor gives each a non-null default so that screens reading a new item do not meet null
 * strings or lists. Two lists link the product to modifiers. modGroups lists the groups that may
 * be offered, and selectedModifiers holds the modifiers already chosen. The lazy list getters
 * cover the case where a setter was given null.
 */
package ru.dalnedor.otf.core.Classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Товар каталога. Передается между экранами через Intent, поэтому Serializable (как и
 * SimpleModItem в списке выбранных модификаторов).
 * priceText показывается вместо цены, когда цена не числовая (тогда price равна 0).
 * price_discounted - старая цена до скидки; 0 или -1 означает, что скидки нет.
 */
public class ProductItem implements Serializable {
    private int id;
    private int type;
    private String name;
    private String description;
    private String imgUrl;
    private String weight;
    private String property;
    private float price;
    private String priceText;
    private float price_discounted;
    private String bonusesDescription;
    private String nameWindowModifiers;

    /** Идентификаторы групп модификаторов, доступных для товара */
    private List<Integer> modGroups;
    /** Выбранные пользователем модификаторы */
    private List<SimpleModItem> selectedModifiers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public float getPrice_discounted() {
        return price_discounted;
    }

    public void setPrice_discounted(float price_discounted) {
        this.price_discounted = price_discounted;
    }

    public String getBonusesDescription() {
        return bonusesDescription;
    }

    public void setBonusesDescription(String bonusesDescription) {
        this.bonusesDescription = bonusesDescription;
    }

    public String getNameWindowModifiers() {
        return nameWindowModifiers;
    }

    public void setNameWindowModifiers(String nameWindowModifiers) {
        this.nameWindowModifiers = nameWindowModifiers;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one and kept.
     */
    public List<Integer> getModGroups() {
        // This is null only after setModGroups(null), since the constructor sets a list. The new
        // empty list is stored, so adding to the returned list changes this product.
        if (modGroups == null) {
            modGroups = new ArrayList<>();
        }
        return modGroups;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getModGroups. Null is accepted here.
     */
    public void setModGroups(List<Integer> modGroups) {
        this.modGroups = modGroups;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one and kept.
     */
    public List<SimpleModItem> getSelectedModifiers() {
        // As in getModGroups, this is null only after setSelectedModifiers(null). The stored empty
        // list is the one callers fill.
        if (selectedModifiers == null) {
            selectedModifiers = new ArrayList<>();
        }
        return selectedModifiers;
    }

    /**
     * Keeps the given list by reference, so the caller and this product share one list.
     */
    public void setSelectedModifiers(List<SimpleModItem> selectedModifiers) {
        this.selectedModifiers = selectedModifiers;
    }

    /**
     * Every field gets a default: id -1, type 0, price 0 and empty strings. price_discounted
     * starts at 0, so a new item shows no discount. Both lists start empty rather than null.
     */
    public ProductItem() {
        this.id = -1;
        this.type = 0;
        this.name = "";
        this.description = "";
        this.imgUrl = "";
        this.weight = "";
        this.property = "";
        this.price = 0;
        this.priceText = "";
        this.price_discounted = 0;
        this.bonusesDescription = "";
        this.nameWindowModifiers = "";
        this.modGroups = new ArrayList<>();
        this.selectedModifiers = new ArrayList<>();
    }
}
