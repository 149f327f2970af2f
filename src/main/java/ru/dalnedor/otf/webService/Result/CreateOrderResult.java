package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ProductItemSimple;

/**
 * Ответ на заказ
 */
public class CreateOrderResult extends CommonResult {

    /**
     * Идентификатор заказа
     */
    public int IdOrder = -1;
    /**
     * Идентификатор заказа, в случае если произвели предоплату
     */
    public String idOrderSB = "";
    /**
     * Ссылка для перехода на страницу оплаты заказа
     */
    public String urlOnlinePaymentSB = "";
    /**
     * Общая сумма с учетом скидок
     */
    public float TotalPrice = 0;

    /**
     * Данная коллекция используется для отображения изменения цены блюда после применения бонусов
     */
    public List<ProductItemSimple> ProductsList = new ArrayList<>();

}
