package ru.dalnedor.otf.core.Inteface;

// Интерфейс для задачи получения конструкторов с сервера
public interface ITaskGettingConstructorsList {
    /**
     * Returns nothing, so the constructors list arrives outside this call.
     */
    void createTaskGetConstructorsList();
}
