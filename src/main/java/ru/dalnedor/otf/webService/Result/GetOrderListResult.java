package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.OrderInfo;

/**
 * Список заказов для пользователя
 */

public class GetOrderListResult extends CommonResult {

    /**
     * Список заказов
     */
    public List<OrderInfo> OrdersList = new ArrayList<>();
}
