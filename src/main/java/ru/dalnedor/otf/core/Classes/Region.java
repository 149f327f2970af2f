package ru.dalnedor.otf.core.Classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.StorageSettingAppManager;

/**
 * Район доставки. Приходит от сервера (Gson) и передается между экранами через Intent.
 */
public class Region implements Serializable {

    /** Идентификатор района; 0 - "нет района", предполагается самовывоз */
    @Expose
    @SerializedName("id")
    private int id;

    /** Название района */
    @Expose
    @SerializedName("name")
    private String name;

    /** Стоимость доставки в район */
    @Expose
    @SerializedName("deliveryPrice")
    private float deliveryPrice;

    /** Минимальная сумма заказа для доставки в район */
    @Expose
    @SerializedName("minOrderSum")
    private float minOrderSum;

    /** Время доставки, текстом (например, "60 мин") */
    @Expose
    @SerializedName("deliveryTime")
    private String deliveryTime;

    /** Дополнительное описание района */
    @Expose
    @SerializedName("description")
    private String description;

    /** Район выбран пользователем (только на клиенте) */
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

    /**
     * Название и условия доставки, например:
     * "Центр. Доставка: 150 ₽, минимальная сумма заказа: 700 ₽, время доставки: 60 мин".
     */
    public String getTextValue() {
        return name + ". " + getTextValueWithoutName();
    }

    /**
     * Условия доставки без названия района. Суммы показываются целыми (дробная часть
     * отбрасывается), описание добавляется, только если оно не пустое.
     */
    public String getTextValueWithoutName() {
        String currency = StorageSettingAppManager.getCurrencyText();
        String text = "Доставка: " + HelperApp.formatBalance(((int) deliveryPrice) + "") + " " + currency
                + ", минимальная сумма заказа: " + HelperApp.formatBalance(((int) minOrderSum) + "") + " " + currency
                + ", время доставки: " + deliveryTime;
        if (description != null && !description.isEmpty()) {
            text += ". " + description;
        }
        return text;
    }

    public Region(int id, String name, float deliveryPrice, float minOrderSum, String deliveryTime, String description) {
        this.id = id;
        this.name = name;
        this.deliveryPrice = deliveryPrice;
        this.minOrderSum = minOrderSum;
        this.deliveryTime = deliveryTime;
        this.description = description;
        this.selected = false;
    }
}
