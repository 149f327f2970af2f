/*
 * Carries the server's display settings for the basket and order form, alongside the success and
 * error fields inherited from CommonResult. Flags are int fields that start at -1 and keep that
 * value when nothing assigns them. Texts start empty, while currency, online payment info and the
 * zones page address start null.
 */
package ru.dalnedor.otf.webService.Result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.Classes.ControlItem;
import ru.dalnedor.otf.core.Classes.Currency;
import ru.dalnedor.otf.core.Classes.InfoPaymentOnline;

/**
 * Признаки о том, какие строки отображать в макете оформления заказа, корзине
 */

public class GetControlSettingItemsResult extends CommonResult {

    /**
     * Список признаков для альтернативы стандартных настроек отображения категорий продукции
     */
    public List<ControlItem> ControlItemsList = new ArrayList<>();

    /**
     * Every int field from here through darkStatusbarIcons starts at -1 rather than 0.
     */
    public int IsShowRowGiftInBasket = -1;
    public int IsShowRowCityInBlankOrder = -1;
    public int IsShowRowCountPersonsInBlankOrder = -1;
    public int IsShowRowDeliveryDateInBlankOrder = -1;
    public int IsShowRowMetroInBlankOrder = -1;
    public int IsShowRowPaymentOnline = -1;
    public int IsShowRowPhoneDestination = -1;
    public int IsShowRowNameDestination = -1;
    public int IsRequiredPhoneDestination = -1;
    public int IsRequiredNameDestination = -1;
    public int IsShowPaymentType = -1;
    public int IsShowAppNameInDrawer = -1;
    public int newDesignEnabled = -1;
    public String welcomeText = "";
    public String workTimeFrom = "";
    public String workTimeTo = "";
    public String workTimeMessage = "";
    public int darkStatusbarIcons = -1;

    /**
     * Unlike the other fields, this one is private and is read and written only through
     * getCurrency and setCurrency.
     */
    private Currency currency;

    /**
     * Информация для онлайн платежей
     */
    public InfoPaymentOnline infoPaymentOnline;

    /** Адрес страницы для отображения поясов (зон) доставки */
    public String urlPageForDisplayZonesDelivery;

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }
}
