package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.SimpleBasketItem;
import ru.dalnedor.otf.core.Classes.SimpleCategoryProduct;

/**
 * Измененные поля в корзине, стоимость блюд после применения бонусов
 */

public class UpdateBasketResult extends CommonResult {

    /**
     * Список блюд в корзине, но с обновленными ценами после применения бонусов
     */
    public List<SimpleBasketItem> UpdatedPrice = new ArrayList<>();

    /**
     * Расчетное количество бонусов
     */
    public String BonusesCount;

    /**
     * Стоимость доставки
     */
    public String DeliveryPrice;

    /**
     * Общая стоимость корзины
     */
    public float TotalPrice;

    /**
     * Список дополнительно предлагаемых товаров
     */
    public List<SimpleCategoryProduct> AdditionalProductSupply = new ArrayList<>();

}
