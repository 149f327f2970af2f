package ru.dalnedor.otf.core.Classes;

/**
 * Одна настройка цветовой схемы (ключ и значение цвета) внутри ControlItem.
 * Имена полей - это формат, в котором схема сохраняется через Gson.
 */
public class SettingItem {
    private int id;
    private String key;
    private String value;

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public SettingItem() {
        this.id = -1;
        this.key = "";
        this.value = "";
    }
}
