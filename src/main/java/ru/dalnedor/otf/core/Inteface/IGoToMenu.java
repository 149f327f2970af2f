package ru.dalnedor.otf.core.Inteface;

// Интерфейс для перехода в меню
public  interface IGoToMenu {
    /**
     * Takes no arguments; the implementer decides how to reach the menu.
     */
    void goToMenu();
}
