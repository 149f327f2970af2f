package ru.dalnedor.otf.core.Inteface;

// Интерфейс поддержки выбора нескольких элементов
public interface IMultiSelect {
    /**
     * Flag telling whether more than one element may be selected.
     */
    public boolean isMultiSelect();
    public void setMultiSelect(boolean multiSelect);
}
