package ru.dalnedor.otf.core.Inteface;

// Интерфейс для получения категорий и продуктов
public interface ITaskGettingMenuItems {
    /**
     * Returns nothing, so categories and products arrive outside this call.
     */
    void createTaskGetMenuItems();
}
