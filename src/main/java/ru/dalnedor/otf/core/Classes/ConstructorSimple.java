package ru.dalnedor.otf.core.Classes;

/**
 * Краткая ссылка на конструктор внутри категории меню: идентификатор, название и картинка
 * (те же поля, что у ConstructorItem).
 */
public class ConstructorSimple extends ConstructorItem {
}
