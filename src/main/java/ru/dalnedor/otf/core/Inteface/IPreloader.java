package ru.dalnedor.otf.core.Inteface;

// Интерфейс для прелоадера
public interface IPreloader {
    /**
     * true shows the preload indicator and false hides it.
     */
    void setVisiblePreload(boolean value);
}
