package ru.dalnedor.otf.core.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Категория дополнительных товаров, которые предлагаются к корзине.
 */
public class SimpleCategoryProduct {
    private int id;
    private String name;
    private List<ProductItemSimple> productList;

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

    /**
     * Never returns null: a missing list is replaced by an empty one and kept.
     */
    public List<ProductItemSimple> getProductList() {
        if (productList == null) {
            productList = new ArrayList<>();
        }
        return productList;
    }

    public void setProductList(List<ProductItemSimple> productList) {
        this.productList = productList;
    }

    public SimpleCategoryProduct() {
        this.id = -1;
        this.name = "";
        this.productList = new ArrayList<>();
    }
}
