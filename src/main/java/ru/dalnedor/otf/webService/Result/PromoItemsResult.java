package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ProductItem;

/**
 * Список акционных товаров (подарков), которые сервер может добавить в корзину
 */
public class PromoItemsResult extends CommonResult {

    /**
     * Список акционных товаров
     */
    private List<ProductItem> productItemList = new ArrayList<>();

    public PromoItemsResult() {
        super();
    }

    /**
     * Never returns null: a missing list is replaced by an empty one and kept.
     */
    public List<ProductItem> getProductItemList() {
        if (productItemList == null) {
            productItemList = new ArrayList<>();
        }
        return productItemList;
    }

    public void setProductItemList(List<ProductItem> productItemList) {
        this.productItemList = productItemList;
    }
}
