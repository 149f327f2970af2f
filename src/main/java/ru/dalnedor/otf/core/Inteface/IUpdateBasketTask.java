package ru.dalnedor.otf.core.Inteface;

// Интерфейс для задачи обновления корзины
public interface IUpdateBasketTask {
    /**
     * Returns nothing; the updated basket is not handed back from this call.
     */
    void createTaskUpdateBasket();
}
