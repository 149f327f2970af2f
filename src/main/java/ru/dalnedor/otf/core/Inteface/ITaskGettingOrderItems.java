package ru.dalnedor.otf.core.Inteface;

// Интерфейс для задачи получения заказов
public interface ITaskGettingOrderItems {
    /**
     * Returns nothing, so the orders arrive outside this call.
     */
    void createTaskGetOrdersItems();
}
