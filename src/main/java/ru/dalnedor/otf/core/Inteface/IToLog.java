package ru.dalnedor.otf.core.Inteface;

// Интерфейс для передачи данных в журнал
public interface IToLog {
    /**
     * Takes one text string for the journal, with no level or tag.
     */
    void ToLog(String text);
}
