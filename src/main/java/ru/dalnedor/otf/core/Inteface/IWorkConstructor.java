package ru.dalnedor.otf.core.Inteface;

// Интерфейс для работы с конструктором
public interface IWorkConstructor {
    /**
     * Takes no arguments, so it works from the implementer's own constructor state.
     */
    void buildVisibleConstructorInterface();
}
