/*
 * A plain bean for one product line with a quantity: setters fill it, getters read it, and no
 * method checks or converts a value. Unlike ProductItem, it does not implement Serializable and
 * has no modifier lists.
 */
package ru.dalnedor.otf.core.Classes;

/**
 * Товар в составе заказа или категории дополнительных товаров: кроме основных данных несет
 * количество и текстовое описание цены.
 */
public class ProductItemSimple {
    private int id;
    private String name;
    private String priceDescription;
    private String imgUrl;
    private float price;
    private int count;
    private String weight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Defaults are id -1, count 0, price 0 and empty strings rather than null, so a new item can
     * be shown before its setters run.
     */
    public ProductItemSimple() {
        this.id = -1;
        this.name = "";
        this.priceDescription = "";
        this.imgUrl = "";
        this.price = 0;
        this.count = 0;
        this.weight = "";
    }
}
