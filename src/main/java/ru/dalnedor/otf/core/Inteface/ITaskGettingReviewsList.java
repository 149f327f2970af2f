package ru.dalnedor.otf.core.Inteface;

// Интерфейс для задачи получения отзывов
public interface ITaskGettingReviewsList {
    /**
     * Returns nothing, so the reviews arrive outside this call.
     */
    void createTaskGetReviewsList();
}
