/*
 * Exposes the orders as OrderInfo entries, read and replaced as a whole list.
 */
package ru.dalnedor.otf.core.Inteface;

import java.util.List;

import ru.dalnedor.otf.core.Classes.OrderInfo;

// Интерфейс для списка заказов
public interface IOrderList {
    List<OrderInfo> getOrderList();
    void setOrderList(List<OrderInfo> list);
}
