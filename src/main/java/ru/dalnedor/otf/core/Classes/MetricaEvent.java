/*
 * Holds two constant event labels: item added to cart, and order placed.
 */
package ru.dalnedor.otf.core.Classes;

public class MetricaEvent
{
    public static final String ADDED_ITEM_TO_CART = "Добавлен товар в корзину";

    public static final String ORDER_CREATED = "Сделан заказ";
}
