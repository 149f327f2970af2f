package ru.dalnedor.otf.core.Inteface;

// Интерфейс для конструктора, который надо делать активным
public interface IActiveConstructor {
    /**
     * Returns the id of the constructor currently made active.
     */
    int getActiveConstructor();
    void setActiveConstructor(int id);
}
