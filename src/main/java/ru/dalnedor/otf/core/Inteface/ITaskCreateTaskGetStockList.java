package ru.dalnedor.otf.core.Inteface;

// Интерфейс для создания задачи на получение списка акций
public interface ITaskCreateTaskGetStockList {
    /**
     * Returns nothing, so the resulting stock list has to be read elsewhere.
     */
    void createTaskGetStockList();
}
