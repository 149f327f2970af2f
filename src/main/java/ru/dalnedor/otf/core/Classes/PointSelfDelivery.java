package ru.dalnedor.otf.core.Classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Пункт самовывоза. Приходит от сервера (Gson), признак выбора хранится только на клиенте.
 */
public class PointSelfDelivery {

    /** Идентификатор пункта самовывоза */
    @Expose
    @SerializedName("id")
    private int id;

    /** Адрес (название) пункта самовывоза */
    @Expose
    @SerializedName("name")
    private String name;

    /** Пункт выбран пользователем */
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
