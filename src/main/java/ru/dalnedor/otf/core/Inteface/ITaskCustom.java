package ru.dalnedor.otf.core.Inteface;

import android.app.Activity;

// Интерфейс для создания возможности задачу линковать со "своей" activity  (т.е. с активити, в котором запустили задачу для обновления данных в UI для того, кто запустил задачу)
public interface ITaskCustom<T> {
    void link(Activity activity);
    /**
     * Pairs with link. Call it when the linked activity should no longer receive results.
     */
    void unLink();
    T getResult();
}
