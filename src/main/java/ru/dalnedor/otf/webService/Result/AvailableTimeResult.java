package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.DeliveryTime;

/**
 * Информация о диапазонах доступного времени для доставки (пользователи и для партнеров)
 */

public class AvailableTimeResult extends CommonResult {

    /**
     * Список интервалов времени доставки для клиентов
     */
    public List<DeliveryTime> TimeDeliveryByUser = new ArrayList<>();

    /**
     * Список интервалов времени доставки для партнеров
     */
    public List<DeliveryTime> TimeDelivery = new ArrayList<>();

}
