package ru.dalnedor.otf.core.Inteface;

// Интерфейс для задачи получения бонусных продуктов
public interface ITaskGettingBonusProductsList {
    /**
     * Returns nothing, so the bonus products list arrives outside this call.
     */
    void createTaskGetBonusProductsList();
}
