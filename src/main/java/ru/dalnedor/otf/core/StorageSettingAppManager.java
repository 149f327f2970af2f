/*
 * Persists app-wide display, ordering, payment and appearance settings in one private
 * SharedPreferences file held in a static field. initInstance must be called with a Context before
 * any accessor is used. Until then, getters fall back to their built-in defaults and setters do
 * nothing. Most typed getter and setter pairs go through four private helpers, which return the
 * supplied default when a key is absent and write with apply. The currency is spread over four
 * keys and reassembled for getCurrencyText, and the colour scheme is stored as a single Gson JSON
 * string.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Classes.ControlItem;
import ru.dalnedor.otf.core.Classes.Currency;

public class StorageSettingAppManager {
    /**
     * Log tag for the debug messages that several accessors write.
     */
    private static String TAG_TEST = "otf_SSAManager";

    private static final String STORAGE_SETTING_APP = "OTF_Settings_app";
    /**
     * Shared by every accessor and null until initInstance runs, which is why each accessor checks
     * for null before touching storage.
     */
    private static SharedPreferences storageInstance = null;

    // параметры для хранения значения отображения блоков активити Создание заказа
    public static final String PARAM_IS_SHOW_APP_NAME_IN_DRAWER = "isShowAppNameInDrawer";
    public static final String PARAM_IS_SHOW_BLOCK_METRO = "isShowMetro";
    private static final String PARAM_IS_SHOW_BLOCK_CITY = "isShowBlockCity";
    private static final String PARAM_IS_SHOW_BLOCK_NAME_DESTINATION = "isShowNameDestination";
    private static final String PARAM_IS_SHOW_BLOCK_PHONE_DESTINATION = "isShowPhoneDestination";
    private static final String PARAM_IS_SHOW_BLOCK_PERSONS = "isShowBlockCountPersons";
    private static final String PARAM_IS_SHOW_GIFT = "isShowGiftInBasket";
    private static final String PARAM_IS_SHOW_BLOCK_DELIVERY_DATE = "isShowBlockDeliveryDate";
    private static final String PARAM_IS_SHOW_BLOCK_PAYMENT_TYPE = "isShowPaymentType";
    private static final String PARAM_IS_SHOW_BLOCK_PAYMENT_ONLINE = "isShowPaymentOnline";
    private static final String PARAM_IS_REQUIRED_PHONE_DESTINATION = "isRequiredPhoneDestination";
    private static final String PARAM_IS_REQUIRED_NAME_DESTINATION = "isRequiredNameDestination";
    private static final String PARAM_URL_PAGE_ZONES_DELIVERY = "urlZonesDelivery";
    public static final String PARAM_CURRENCY = "currency";
    public static final String PARAM_WORK_TIME_FROM = "workTimeFrom";
    public static final String PARAM_WORK_TIME_TO = "workTimeTo";
    public static final String PARAM_WORK_TIME_MESSAGE = "workTimeMessage";
    public static final String PARAM_DARK_STATUSBAR_ICONS = "darkStatusbarIcons";
    private static final String PARAM_CURRENCY_NUMBER_CODE = "currencyNumberCode";
    private static final String PARAM_CURRENCY_TEXT_CODE = "currencyTextCode";
    private static final String PARAM_CURRENCY_HTML_CODE = "currencyHtmlCode";
    private static final String PARAM_CURRENCY_NAME = "currencyName";
    private static final String PARAM_IS_ENABLED_ONLINE_PAYMENT_SB = "isEnabledOnlinePaymentSberbank";
    private static final String PARAM_URL_PAGE_FOR_PAYMENT = "urlPageForOnlinePayment";
    private static final String PARAM_URL_PAGE_CANCEL_PAYMENT_SBERBANK = "urlPageCancelPaymentSberbank";
    private static final String PARAM_URL_PAGE_SUCCESS_PAYMENT = "urlPageSuccessPayment";
    private static final String PARAM_URL_PAGE_FAIL_PAYMENT = "urlPageFailPayment";
    public static final String PARAM_COLOR_SCHEME = "colorScheme";
    public static final String PARAM_WELCOME_TEXT = "welcomeText";
    public static final String PARAM_NEW_DESIGN_ENABLED = "newDesignEnabled";

    /**
     * Only the first call opens the file; later calls keep the existing instance and ignore the
     * Context passed. MODE_PRIVATE keeps the file readable only by this app.
     */
    public static void initInstance(Context parent) {
        if (storageInstance == null) {
            storageInstance = parent.getSharedPreferences(STORAGE_SETTING_APP, Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns null before initInstance, so callers outside this class must check for that.
     */
    public static SharedPreferences getStorageInstance() {
        return storageInstance;
    }

    //region Private access methods
    private static String getStringValueFromShared(String paramName, String defaultValue) {
        // Returns defaultValue when storage is not initialised or the key was never written. A key
        // written as an empty string comes back as "", not as the default, because contains is
        // then true.
        String result = defaultValue;
        SharedPreferences inst = getStorageInstance();
        if (inst != null && inst.contains(paramName)) {
            result = inst.getString(paramName, defaultValue);
        }
        return result;
    }
    /**
     * Null is stored as an empty string, so a later read returns "" rather than the default. apply
     * updates the in-memory values at once and writes to disk asynchronously, so a read right
     * after a set already sees the new value.
     */
    private static void setStringValueToShared(String paramName, String value) {
        SharedPreferences inst = getStorageInstance();
        if (inst != null) {
            if (value == null) {
                value = "";
            }
            inst.edit().putString(paramName, value).apply();
        }
    }
    /**
     * Same fallback rule as the string reader: the default applies only when storage is missing or
     * the key is absent, never to a stored false.
     */
    private static boolean getBoolValueFromShared(String paramName, boolean defaultValue) {
        boolean result = defaultValue;
        SharedPreferences inst = getStorageInstance();
        if (inst != null && inst.contains(paramName)) {
            result = inst.getBoolean(paramName, defaultValue);
        }
        return result;
    }
    /**
     * Does nothing when initInstance has not run, so the value is lost without any error.
     */
    private static void setBoolValueToShared(String paramName, boolean value) {
        SharedPreferences inst = getStorageInstance();
        if (inst != null) {
            inst.edit().putBoolean(paramName, value).apply();
        }
    }

    //endregion

    //region Public access methods
    public static void clearStorages(Context mContext) {
        // Removes every key in this file, so every getter afterwards returns its default; for
        // example, getIsShowCountPersonsInBlankOrder goes back to true.
        SharedPreferences inst = getStorageInstance();
        if (inst != null) {
            inst.edit().clear().apply();
            Log.d(TAG_TEST, "Очищены данные настроек приложения пользователя.");
        }
    }
    //region BlankOrderActivity
    public static void setIsShowCountPersonsInBlankOrder(boolean value) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_PERSONS,value);
    }

    /**
     * Defaults differ per flag. This one, the gift, the payment type and the app name in the
     * drawer default to true; the remaining visibility and required flags here default to false.
     */
    public static boolean getIsShowCountPersonsInBlankOrder() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_PERSONS,true);
    }

    public static void setIsShowGiftInBasket(boolean value) {
        setBoolValueToShared(PARAM_IS_SHOW_GIFT,value);
    }

    public static boolean getIsShowGiftInBasket() {
        return getBoolValueFromShared(PARAM_IS_SHOW_GIFT,true);
    }

    public static void setIsShowCityBlockInBlankOrder(boolean value) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_CITY,value);
    }

    public static boolean getIsShowCityBlockInBlankOrder() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_CITY,false);
    }

    public static void setIsShowRowPaymentOnline(boolean value) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_PAYMENT_ONLINE,value);
    }

    public static boolean getIsShowRowPaymentOnline() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_PAYMENT_ONLINE,false);
    }

    public static void setIsShowRowPhoneDestination(boolean value) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_PHONE_DESTINATION,value);
    }

    public static boolean getIsShowRowPhoneDestination() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_PHONE_DESTINATION,false);
    }

    public static void setIsShowRowNameDestination(boolean value) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_NAME_DESTINATION,value);
    }

    public static boolean getIsShowRowNameDestination() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_NAME_DESTINATION,false);
    }

    public static void setIsShowDeliveryDateInBlankOrder(boolean value) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_DELIVERY_DATE,value);
    }

    public static boolean getIsShowDeliveryDateInBlankOrder() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_DELIVERY_DATE,false);
    }

    /**
     * Writes the key directly instead of through setBoolValueToShared, with the same effect plus a
     * debug log.
     */
    public static void setIsShowMetroInBlankOrder(boolean value) {
        Log.d(TAG_TEST,"begin setIsShowMetroInBlankOrder");
        SharedPreferences inst = getStorageInstance();
        if (inst != null) {
            inst.edit().putBoolean(PARAM_IS_SHOW_BLOCK_METRO, value).apply();
        }

    }

    /**
     * Inline form of getBoolValueFromShared with a default of false.
     */
    public static boolean getIsShowMetroInBlankOrder() {
        Log.d(TAG_TEST,"begin geIsShowMetroInBlankOrder");
        boolean isShow = false;
        SharedPreferences inst = getStorageInstance();
        if ( inst != null && inst.contains(PARAM_IS_SHOW_BLOCK_METRO) ) {
            isShow = inst.getBoolean(PARAM_IS_SHOW_BLOCK_METRO,isShow);
        }
        return isShow;
    }

    public static void setIsRequiredPhoneDestination(boolean value) {
        setBoolValueToShared(PARAM_IS_REQUIRED_PHONE_DESTINATION, value);
    }

    public static boolean getIsRequiredPhoneDestination() {
        return getBoolValueFromShared(PARAM_IS_REQUIRED_PHONE_DESTINATION,false);

    }

    public static void setIsRequiredNameDestination(boolean value) {
        setBoolValueToShared(PARAM_IS_REQUIRED_NAME_DESTINATION, value);
    }

    public static boolean getIsRequiredNameDestination() {
        return getBoolValueFromShared(PARAM_IS_REQUIRED_NAME_DESTINATION,false);
    }

    public static void setIsShowPaymentType(boolean value) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_PAYMENT_TYPE, value);
    }

    public static boolean getIsShowPaymentType() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_PAYMENT_TYPE, true);
    }
    //endregion

    //region MainActivity
    public static void setUrlPageForDisplayZonesDelivery(String value) {
        // Applies the same null-to-empty rule as setStringValueToShared, written out inline.
        Log.d(TAG_TEST,"begin setUrlPageForDisplayZonesDelivery");
        SharedPreferences inst = getStorageInstance();
        if (inst != null) {
            if (value == null) {
                value = "";
            }
            inst.edit().putString(PARAM_URL_PAGE_ZONES_DELIVERY, value).apply();
        }
    }

    /**
     * Returns "" when the key is absent or storage is not initialised.
     */
    public static String getUrlPageForDisplayZonesDelivery() {
        String url = "";
        SharedPreferences inst  = getStorageInstance();
        if (inst != null && inst.contains(PARAM_URL_PAGE_ZONES_DELIVERY)) {
            url = inst.getString(PARAM_URL_PAGE_ZONES_DELIVERY,url);
        }
        return url;
    }

    public static void setIsShowAppNameInDrawer(boolean value) {
        Log.d(TAG_TEST,"begin setIsShowAppNameInDrawer");
        SharedPreferences inst = getStorageInstance();
        if (inst != null) {
            inst.edit().putBoolean(PARAM_IS_SHOW_APP_NAME_IN_DRAWER, value).apply();
        }
    }

    /**
     * Defaults to true, so the app name shows in the drawer until a false is stored.
     */
    public static boolean getIsShowAppNameInDrawer() {
        Log.d(TAG_TEST,"begin setIsShowAppNameInDrawer");
        boolean isShow = true;
        SharedPreferences inst = getStorageInstance();
        if ( inst != null && inst.contains(PARAM_IS_SHOW_APP_NAME_IN_DRAWER) ) {
            isShow = inst.getBoolean(PARAM_IS_SHOW_APP_NAME_IN_DRAWER,isShow);
        }
        return isShow;
    }

    /**
     * Each of the four fields is committed by its own edit and apply. A null currency still writes
     * all four keys, with number code -1 and empty strings, so getCurrency afterwards builds a
     * Currency from those values instead of returning null.
     */
    public static void setCurrency(Currency currency) {
        Log.d(TAG_TEST, "begin setCurrency");
        SharedPreferences inst = getStorageInstance();
        if (inst == null) { return; }
        if (currency == null ) {
            inst.edit().putInt(PARAM_CURRENCY_NUMBER_CODE,-1).apply();
            inst.edit().putString(PARAM_CURRENCY_TEXT_CODE,"").apply();
            inst.edit().putString(PARAM_CURRENCY_HTML_CODE,"").apply();
            inst.edit().putString(PARAM_CURRENCY_NAME,"").apply();
        } else {
            inst.edit().putInt(PARAM_CURRENCY_NUMBER_CODE,currency.getNumberCodeISO4217()).apply();
            inst.edit().putString(PARAM_CURRENCY_TEXT_CODE,currency.getSimbolCodeISO4217()).apply();
            inst.edit().putString(PARAM_CURRENCY_HTML_CODE,currency.getCodeHTML()).apply();
            inst.edit().putString(PARAM_CURRENCY_NAME,currency.getNameCurrency()).apply();
        }
    }

    /**
     * Returns null only when storage is not initialised or no number code has ever been stored.
     * The number-code key alone decides whether a Currency is built, and each text field is filled
     * only if its own key exists.
     */
    private static Currency getCurrency() {
        Log.d(TAG_TEST,"begin getCurrency");
        Currency cur = null;
        SharedPreferences inst = getStorageInstance();
        if (inst == null) { return null; }
        if ( inst.contains(PARAM_CURRENCY_NUMBER_CODE)) {
            cur = new Currency();
            cur.setNumberCodeISO4217(inst.getInt(PARAM_CURRENCY_NUMBER_CODE,-1));
            if (inst.contains(PARAM_CURRENCY_TEXT_CODE)) {
                cur.setSimbolCodeISO4217(inst.getString(PARAM_CURRENCY_TEXT_CODE, ""));
            }
            if (inst.contains(PARAM_CURRENCY_HTML_CODE)) {
                cur.setCodeHTML(inst.getString(PARAM_CURRENCY_HTML_CODE, ""));
            }
            if (inst.contains(PARAM_CURRENCY_NAME)) {
                cur.setNameCurrency(inst.getString(PARAM_CURRENCY_NAME, ""));
            }
        }
        return cur;
    }

    /**
     * Chooses between the ISO letter code and the HTML entity by API level, with 20 as the
     * threshold. It then runs the choice through Html.fromHtml and concatenates it with "" to turn
     * the Spanned into a String. With no stored currency, the result is "RUB" below API 20 and the
     * decoded default entity otherwise.
     */
    public static String getCurrencyText() {
        Log.d(TAG_TEST,"begin getCurrencyText");
        Currency cur = getCurrency();

        String ret = "&#8381;"; // по умолчанию рубль

        if (cur == null) {
            ret = android.os.Build.VERSION.SDK_INT < 20 ? "RUB" : ret;
        } else {
            // Below API 20 the ISO letter code is shown; from API 20 the stored HTML entity is
            // decoded to a symbol. For example, a stored entity "&#8381;" becomes the ruble sign.
            ret = android.os.Build.VERSION.SDK_INT < 20 ? cur.getSimbolCodeISO4217() : cur.getCodeHTML();
        }

        // Letter codes such as "RUB" contain no markup and pass through fromHtml unchanged.
        return "" + Html.fromHtml(ret);
    }

    public static boolean getIsEnabledOnlinePaymentSB() {
        return getBoolValueFromShared(PARAM_IS_ENABLED_ONLINE_PAYMENT_SB,false);
    }

    public static void setIsEnabledOnlinePaymentSB(boolean value) {
        setBoolValueToShared(PARAM_IS_ENABLED_ONLINE_PAYMENT_SB,value);
    }

    /**
     * The payment URL getters all use "" as their default, so callers get an empty string, not
     * null, when nothing was set.
     */
    public static String getUrlSuccessPayment() {
        return getStringValueFromShared(PARAM_URL_PAGE_SUCCESS_PAYMENT,"");
    }

    public static void setUrlSuccessPayment(String url) {
        setStringValueToShared(PARAM_URL_PAGE_SUCCESS_PAYMENT, url);
    }

    public static String getUrlFailPaymentPage() {
        return getStringValueFromShared(PARAM_URL_PAGE_FAIL_PAYMENT,"");
    }

    public static void setUrlFailPaymentPage(String url) {
        setStringValueToShared(PARAM_URL_PAGE_FAIL_PAYMENT, url);
    }

    public static String getUrlPaymentPage() {
        return getStringValueFromShared(PARAM_URL_PAGE_FOR_PAYMENT,"");
    }

    public static void setUrlPaymentPage(String url) {
        setStringValueToShared(PARAM_URL_PAGE_FOR_PAYMENT, url);
    }

    public static String getUrlCancelPaymentSB() {
        return getStringValueFromShared(PARAM_URL_PAGE_CANCEL_PAYMENT_SBERBANK,"");
    }

    public static void setUrlCancelPaymentSB(String url) {
        setStringValueToShared(PARAM_URL_PAGE_CANCEL_PAYMENT_SBERBANK, url);
    }

    public static void setNewDesignEnabled(boolean newDesignEnabled) {
        setBoolValueToShared(PARAM_NEW_DESIGN_ENABLED, newDesignEnabled);
    }

    public static boolean getNewDesignEnabled() {
        return getBoolValueFromShared(PARAM_NEW_DESIGN_ENABLED, false);
    }

    // region Color scheme
    public static void setColorScheme(List<ControlItem> list) {
        // Gson serialises the whole list into one JSON string stored under PARAM_COLOR_SCHEME.
        String json = new Gson().toJson(list);
        setStringValueToShared(PARAM_COLOR_SCHEME, json);
    }

    public static List<ControlItem> getColorScheme() {
        final String json = getStringValueFromShared(PARAM_COLOR_SCHEME, "");
        // The anonymous TypeToken subclass captures List<ControlItem>, so Gson builds ControlItem
        // elements rather than generic maps.
        final Type type = new TypeToken<List<ControlItem>>() {
        }.getType();
        List<ControlItem> list = new Gson().fromJson(json, type);
        // Gson yields null when the stored text holds no JSON value, as with the absent-key
        // default. An empty list is returned instead so callers can iterate without a null check.
        if(list == null)
            list = new ArrayList<>();

        return list;
    }
    // endregion

    public static void setWelcomeText(String welcomeText) {
        setStringValueToShared(PARAM_WELCOME_TEXT, welcomeText);
    }

    public static String getWelcomeText() {
        return getStringValueFromShared(PARAM_WELCOME_TEXT, "");
    }

    public static void setWorkTimeFrom(String workTimeFrom) {
        setStringValueToShared(PARAM_WORK_TIME_FROM, workTimeFrom);
    }

    public static String getWorkTimeFrom() {
        return getStringValueFromShared(PARAM_WORK_TIME_FROM, "");
    }

    public static void setWorkTimeTo(String workTimeTo) {
        setStringValueToShared(PARAM_WORK_TIME_TO, workTimeTo);
    }

    public static String getWorkTimeTo() {
        return getStringValueFromShared(PARAM_WORK_TIME_TO, "");
    }

    public static void setWorkTimeMessage(String workTimeMessage) {
        setStringValueToShared(PARAM_WORK_TIME_MESSAGE, workTimeMessage);
    }

    public static String getWorkTimeMessage(Context context) {
        // The resource string doubles as the default for an absent key. The isEmpty check also
        // covers a stored empty string, which is what a null set leaves behind, so both cases show
        // the resource text.
        String workTimeMessage = getStringValueFromShared(PARAM_WORK_TIME_MESSAGE, context.getString(R.string.work_time_message));
        if(!workTimeMessage.isEmpty()) {
            return workTimeMessage;
        } else {
            return context.getString(R.string.work_time_message);
        }
    }

    public static void setDarkStatusbarIcons(boolean darkStatusbarIcons) {
        setBoolValueToShared(PARAM_DARK_STATUSBAR_ICONS, darkStatusbarIcons);
    }

    /**
     * Returns false until a value has been stored.
     */
    public static boolean isDarkStatusbarIconsEnabled() {
        return getBoolValueFromShared(PARAM_DARK_STATUSBAR_ICONS, false);
    }

    //endregion

}
