package ru.dalnedor.bronezapis.core.Classes;

/**
 * Chooses whether an activity opens to create a new item or edit an existing one.
 */
public enum ModeOpenActivity {
    /**
     * Создание элемента
     */
    CREATE,

    /**
     * Редактирование существующего элемента
     */
    EDIT,
}
