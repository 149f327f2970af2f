package ru.dalnedor.otf.core.Inteface;

import ru.dalnedor.otf.core.MainApp;

// Интерфейс для задач, которая отображает результат
public interface ICallbackResult {
    /**
     * taskCode tells which task the shown result comes from.
     */
    void ShowResult(MainApp.TASK_CODE taskCode);
}
