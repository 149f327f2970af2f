/*
 * Converts JSONObject responses (json-simple) from the web service into typed result objects and
 * the item models nested inside them. The public getClass picks a result builder by the simple
 * name of the requested class. Each builder first fills the shared success and error fields
 * through parseCommonResult, then reads its own keys. Nested arrays go through getArrayList, which
 * hands each element to getObjectItem; that method again dispatches on a class simple name to an
 * item builder, and item builders recurse for their own arrays. Scalar values pass through small
 * converters that turn a missing value into -1, an empty string or false, so builders seldom see
 * null.
 */
package ru.dalnedor.otf.webService;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.Classes.ConstructorItem;
import ru.dalnedor.otf.core.Classes.ConstructorSimple;
import ru.dalnedor.otf.core.Classes.ControlItem;
import ru.dalnedor.otf.core.Classes.Currency;
import ru.dalnedor.otf.core.Classes.CustomDrawerItem;
import ru.dalnedor.otf.core.Classes.DeliveryTime;
import ru.dalnedor.otf.core.Classes.InfoPaymentOnline;
import ru.dalnedor.otf.core.Classes.MenuItem;
import ru.dalnedor.otf.core.Classes.ModGroupItem;
import ru.dalnedor.otf.core.Classes.ModItem;
import ru.dalnedor.otf.core.Classes.OrderInfo;
import ru.dalnedor.otf.core.Classes.ProductItem;
import ru.dalnedor.otf.core.Classes.ProductItemSimple;
import ru.dalnedor.otf.core.Classes.ReviewItem;
import ru.dalnedor.otf.core.Classes.Section;
import ru.dalnedor.otf.core.Classes.SectionCell;
import ru.dalnedor.otf.core.Classes.SettingItem;
import ru.dalnedor.otf.core.Classes.SimpleBasketItem;
import ru.dalnedor.otf.core.Classes.SimpleCategoryProduct;
import ru.dalnedor.otf.core.Classes.SimpleModItem;
import ru.dalnedor.otf.core.Classes.StockItem;
import ru.dalnedor.otf.webService.Result.ApplicationSettingsResult;
import ru.dalnedor.otf.webService.Result.AvailableTimeResult;
import ru.dalnedor.otf.webService.Result.BonusesProductListResult;
import ru.dalnedor.otf.webService.Result.CheckCodeSmsAuthResult;
import ru.dalnedor.otf.webService.Result.CommonResult;
import ru.dalnedor.otf.webService.Result.ConstructorItemsResult;
import ru.dalnedor.otf.webService.Result.CreateOrderResult;
import ru.dalnedor.otf.webService.Result.GetControlSettingItemsResult;
import ru.dalnedor.otf.webService.Result.GetMenuItemsResult;
import ru.dalnedor.otf.webService.Result.GetNavigationMenuItemsResult;
import ru.dalnedor.otf.webService.Result.GetOrderListResult;
import ru.dalnedor.otf.webService.Result.GetStockItemsResult;
import ru.dalnedor.otf.webService.Result.MobileAuthenticationResult;
import ru.dalnedor.otf.webService.Result.ModGroupListResult;
import ru.dalnedor.otf.webService.Result.ModItemListResult;
import ru.dalnedor.otf.webService.Result.PromoItemsResult;
import ru.dalnedor.otf.webService.Result.ReviewsListResult;
import ru.dalnedor.otf.webService.Result.UpdateBasketResult;

public class BuilderClassService {

    /**
     * Log tag used by every Log call in this class; it is public and not final, so any code can
     * reassign it.
     */
    public static String TAG_TEST = "kk_BuilderClassService";

    /**
     * Chooses the builder by comparing classBuild.getSimpleName() with fixed strings, so the
     * requested class must be named exactly as one of the cases; any other class falls to default
     * and yields null. A null obj skips the switch and returns null. Each case calls the builder
     * that returns exactly the named type, which is what makes the unchecked cast to T hold.
     */
    public static <T extends CommonResult> T getClass(Class<T> classBuild, JSONObject obj) {
        Log.d(TAG_TEST, "begin getClass: " + classBuild.getSimpleName());
        T returnObj = null;
        if (obj != null && classBuild != null) {
            // Any exception from a builder, such as a ClassCastException when a key holds the
            // wrong JSON type or a NumberFormatException from a non-numeric field, is logged here
            // and turned into a null return. Callers therefore get the same null for bad data as
            // for an unknown class.
            try {
                switch (classBuild.getSimpleName()) {
                    case "GetControlSettingItemsResult":
                        returnObj = (T) getControlSettingItemsResult(obj);
                        break;
                    case "GetNavigationMenuItemsResult":
                        returnObj = (T) getNavigationMenuItemsResult(obj);
                        break;
                    case "GetStockItemsResult":
                        returnObj = (T) getStockItemsResult(obj);
                        break;
                    case "GetMenuItemsResult":
                        returnObj = (T) getMenuItemsResult(obj);
                        break;
                    case "UpdateBasketResult":
                        returnObj = (T) getUpdateBasketResult(obj);
                        break;
                    case "ApplicationSettingsResult":
                        returnObj = (T) getApplicationSettingsResult(obj);
                        break;
                    case "AvailableTimeResult":
                        returnObj = (T) getAvailableTimeResult(obj);
                        break;
                    case "CreateOrderResult":
                        returnObj = (T) getCreateOrderResult(obj);
                        break;
                    case "GetOrderListResult":
                        returnObj = (T) getOrderListResult(obj);
                        break;
                    case "MobileAuthenticationResult":
                        returnObj = (T) getMobileAuthenticationResult(obj);
                        break;
                    case "CheckCodeSmsAuthResult":
                        returnObj = (T) getCheckCodeSmsAuthResult(obj);
                        break;
                    case "ReviewsListResult":
                        returnObj = (T) getReviewsListResult(obj);
                        break;
                    case "ConstructorItemsResult":
                        returnObj = (T) getConstructorItemsResult(obj);
                        break;
                    case "BonusesProductListResult":
                        returnObj = (T) getBonusesProductListResult(obj);
                        break;

                    case "ModGroupListResult":
                        returnObj = (T) getModGroupListResult(obj);
                        break;
                    case "ModItemListResult":
                        returnObj = (T) getModItemListResult(obj);
                        break;
                    case "PromoItemsResult":
                        returnObj = (T) getPromoItemsResult(obj);
                        break;
                    default:
                        returnObj = null;
                }
                // Returns from inside the try; the final return below is reached only when obj is
                // null or after an exception has been logged.
                return returnObj;

            } catch (Exception e) {
                Log.e(TAG_TEST, "При преобразовании объекта произошел сбой: " + e.getMessage());
            }
        }
        return null;
    }


    @SuppressWarnings("unchecked")
    private static <T> List<T> getArrayList(JSONObject obj, Class<T> classData, String keyArray) {
        // Each missing argument is logged and answered with a new empty list rather than null, so
        // builders can assign the result straight to their fields.
        if (obj == null) {
            Log.e(TAG_TEST, "getArrayList: Не удалось обнаружить данные, которые необходимо распарсить.");
            return new ArrayList<>();
        }
        if (classData == null) {
            Log.e(TAG_TEST, "getArrayList: Не передан класс, из объектов которого состоит массив.");
            return new ArrayList<>();
        }
        if (keyArray == null) {
            Log.e(TAG_TEST, "getArrayList: Не передан название массива, которое следует найти в источнике для парсинга.");
            return new ArrayList<>();
        }

        List<T> returnList = new ArrayList<T>();
        if (obj.containsKey(keyArray)) {
            Object value = obj.get(keyArray);
            if (value != null) {
                // The value must be a JSONArray and each element a JSONObject; any other type
                // throws ClassCastException, which reaches getClass and voids the whole result.
                JSONArray jArr = (JSONArray) value;
                for (int i = 0; i < jArr.size(); i++) {
                    // A JSON null element, or a class that getObjectItem does not handle, adds a
                    // null entry, so list size always equals the array length and code reading
                    // these lists must allow for nulls.
                    returnList.add(getObjectItem(classData, (JSONObject) jArr.get(i)));
                }
            }
        }

        return returnList;
    }


    @SuppressWarnings("unchecked")
    private static <T> T getObjectItem(Class<T> classBuild, JSONObject obj) {
        if (obj == null)
            return null;
        T objInstance = null;
        switch (classBuild.getSimpleName()) {
            case "Integer":
                objInstance = (T) getInteger(obj);
                break;

            case "String":
                objInstance = (T) getString(obj);
                break;

            case "ControlItem":
                objInstance = (T) getControlItem(obj);
                break;

            case "SettingItem":
                objInstance = (T) getSettingItem(obj);
                break;

            case "CustomDrawerItem":
                objInstance = (T) getCustomDrawerItem(obj);
                break;

            case "StockItem":
                objInstance = (T) getStockItem(obj);
                break;

            case "MenuItem":
                objInstance = (T) getMenuItem(obj);
                break;

            case "ProductItem":
                objInstance = (T) getProductItem(obj);
                break;

            case "ProductItemSimple":
                objInstance = (T) getProductItemSimple(obj);
                break;

            case "SimpleBasketItem":
                objInstance = (T) getSimpleBasketItem(obj);
                break;

            case "DeliveryTime":
                objInstance = (T) getDeliveryTime(obj);
                break;
            case "OrderInfo":
                objInstance = (T) getOrderInfo(obj);
                break;
            case "SimpleCategoryProduct":
                objInstance = (T) getSimpleCategoryProduct(obj);
                break;

            case "ReviewItem":
                objInstance = (T) getReviewItem(obj);
                break;

            case "ConstructorItem":
                objInstance = (T) getConstructorItem(obj);
                break;

            case "ConstructorSimple":
                objInstance = (T) getConstructorSimple(obj);
                break;
            case "Section":
                objInstance = (T) getSection(obj);
                break;

            case "SectionCell":
                objInstance = (T) getSectionCell(obj);
                break;

            case "ModGroupItem":
                objInstance = (T) getModGroupItem(obj);
                break;

            case "ModItem":
                objInstance = (T) getModItem(obj);
                break;
        }

        return objInstance;
    }


    /**
     * Turns a raw value into a color string for Color.parseColor, which is called only to check
     * the value and whose result is discarded. A null value, or one that parseColor rejects,
     * becomes "#FFFFFF". Example: "FF0000" gains a prefix and becomes "#FF0000"; "10" becomes
     * "#10", is rejected, and "#FFFFFF" is returned.
     */
    private static String getStringHexColor(Object objParam) {
        String strColor;
        try {
            if (objParam != null) {
                strColor = objParam.toString();
                // contains looks for '#' anywhere in the text, not only at the start, so a value
                // such as "FF#00" is left as it is, fails parseColor and ends up white.
                if (!strColor.contains("#"))
                    strColor = "#" + objParam.toString();
            } else
                strColor = "#FFFFFF";
            Color.parseColor(strColor);
        } catch (Exception ex) {
            strColor = "#FFFFFF";
        }
        return strColor;
    }

    /**
     * Boxed form of getInt. Null gives -1. Text that is not a whole number, such as "12.5" or "",
     * throws NumberFormatException, which the caller must handle.
     */
    public static Integer getInteger(Object objParam) {
        return objParam != null ? Integer.parseInt(objParam.toString()) : -1;
    }

    public static String getString(Object objParam) {
        return objParam != null ? objParam.toString() : "";
    }

    /**
     * Primitive int converter used for ids, counts and flags. Null maps to -1, so a missing flag
     * reads as -1 rather than 0.
     */
    public static int getInt(Object objParam) {
        return objParam != null ? Integer.parseInt(objParam.toString()) : -1;
    }

    /**
     * Same contract as getInt, for longs: null gives -1 and non-numeric text throws.
     */
    public static long getLong(Object objParam) {
        return objParam != null ? Long.parseLong(objParam.toString()) : -1;
    }

    /**
     * Float.valueOf accepts decimal text, so "12.5" gives 12.5f and a JSON number gives its string
     * form parsed back. Null gives -1, and text such as "free" throws NumberFormatException.
     */
    private static float getFloat(Object objParam) {
        return objParam != null ? Float.valueOf(objParam.toString()) : -1.f;
    }

    private static double getDouble(Object objParam) {
        return objParam != null ? Double.valueOf(objParam.toString()) : -1.d;
    }

    /**
     * Reads a boolean from "1"/"0" or "true"/"false", which also covers JSON booleans because
     * their toString gives "true" or "false". Null and any other value, such as "yes" or "2", give
     * false.
     */
    private static boolean getBoolean(Object objParam) {
        if (objParam == null)
            return false;

        // The numeric form is checked first, so "1" gives true and "0" gives false without
        // reaching the text comparison.
        if (objParam.toString().equals("1") || objParam.toString().equals("0"))
            return objParam.toString().equals("1");


        if (objParam.toString().toLowerCase().equals("true") || objParam.toString().toLowerCase().equals("false")) {
            return objParam.toString().equals("true");
        }

        return false;
    }


    /**
     * Fills the three fields every result shares. With the keys missing, Success is false,
     * Err_description is "" and ErrorCode is -1. Builders call this first, so any field they set
     * afterwards wins. obj must not be null, because obj.get would throw.
     */
    private static <T extends CommonResult> void parseCommonResult(T baseResult, JSONObject obj) {
        baseResult.Success = getBoolean(obj.get("success"));
        baseResult.Err_description = getString(obj.get("err_description"));
        baseResult.ErrorCode = getInt(obj.get("err_code"));
    }


    /**
     * Reads screen and form switches as ints, colors and texts through nested controls, the
     * currency block and the online payment block. A flag the response omits becomes -1, not 0.
     * The key names mix upper and lower case first letters and must be kept exactly as written,
     * since JSONObject lookups are case-sensitive map lookups.
     */
    private static GetControlSettingItemsResult getControlSettingItemsResult(JSONObject obj) {
        if (obj == null)
            return null;

        GetControlSettingItemsResult result = new GetControlSettingItemsResult();
        parseCommonResult(result, obj);

        // Controls are parsed with their nested setting items, and each setting's value goes
        // through getStringHexColor.
        result.ControlItemsList = getArrayList(obj, ControlItem.class, "controlsItems");
        result.IsShowRowGiftInBasket = getInt(obj.get("IsShowRowGift"));
        result.IsShowRowCityInBlankOrder = getInt(obj.get("isShowRowCityInBlankOrder"));
        result.IsShowRowCountPersonsInBlankOrder = getInt(obj.get("isShowRowCountPersonsInBlankOrder"));
        result.IsShowRowDeliveryDateInBlankOrder = getInt(obj.get("isShowRowDeliveryDateInBlankOrder"));
        result.IsShowRowMetroInBlankOrder = getInt(obj.get("isShowRowMetroInBlankOrder"));
        result.IsShowRowPaymentOnline = getInt(obj.get("IsShowRowPaymentOnline"));
        result.IsShowRowPhoneDestination = getInt(obj.get("IsShowRowPhoneDestination"));
        result.IsShowRowNameDestination = getInt(obj.get("IsShowRowNameDestination"));
        result.IsShowPaymentType = getInt(obj.get("isShowPaymentType"));

        result.IsRequiredPhoneDestination = getInt(obj.get("IsRequiredPhoneDestination"));
        result.IsRequiredNameDestination = getInt(obj.get("IsRequiredNameDestination"));

        result.urlPageForDisplayZonesDelivery = getString(obj.get("urlZonesDelivery"));

        result.IsShowAppNameInDrawer = getInt(obj.get("isShowAppNameInDrawer"));

        result.newDesignEnabled = getInt(obj.get("newDesignEnabled"));

        result.darkStatusbarIcons = getInt(obj.get("darkStatusbarIcons"));

        result.welcomeText = getString(obj.get("welcomeText"));

        result.workTimeFrom = getString(obj.get("workTimeFrom"));
        result.workTimeTo = getString(obj.get("workTimeTo"));
        result.workTimeMessage = getString(obj.get("workTimeMessage"));

//      Блок для чтения запрашиваемой валюты

        JSONObject moneyObj = (JSONObject) obj.get("currency");
        // A missing or null "currency" object falls back to getDefaultCurrency. A value that is
        // present but not an object throws ClassCastException on the cast above, and the whole
        // result becomes null.
        Currency currency;
        if (moneyObj != null) {
            currency = getCurrencyItem(moneyObj);
            if (currency == null)
                currency = getDefaultCurrency();
        } else {
            currency = getDefaultCurrency();
        }
        result.setCurrency(currency);

        //      Блок для чтения запрашиваемых  данных для online оплаты
        result.infoPaymentOnline = new InfoPaymentOnline();
        // containsKey is true even for a JSON null value; in that case infoOnlinePayment is null,
        // the next get throws NullPointerException, and getClass returns null.
        if (obj.containsKey("infoOnlinePayment")) {
            JSONObject infoOnlinePayment = (JSONObject) obj.get("infoOnlinePayment");
            // Online payment counts as enabled only when the value is exactly 1; a missing value
            // gives -1, so it reads as disabled.
            result.infoPaymentOnline.setEnabledPaymentSB(getInt(infoOnlinePayment.get("isEnabledPaymentSB")) == 1);
            result.infoPaymentOnline.setUrlSuccessPaymentSB(getString(infoOnlinePayment.get("urlSuccessPaymentSB")));
            result.infoPaymentOnline.setUrlFailPaymentSB(getString(infoOnlinePayment.get("urlFailPaymentSB")));
            result.infoPaymentOnline.setUrlCancelPaymentSB(getString(infoOnlinePayment.get("urlCancelPaymentSB")));
        }

        return result;
    }

    /**
     * Fallback currency: rubles, numeric code 643, text code "RUB", the HTML entity for the ruble
     * sign and a display name.
     */
    private static Currency getDefaultCurrency() {
        Currency currency = new Currency();
        currency.setNumberCodeISO4217(643);
        currency.setSimbolCodeISO4217("RUB");
        currency.setCodeHTML("&#8381;");
        currency.setNameCurrency("Рубль");
        return currency;
    }



    /**
     * Maps the service's currency keys onto Currency. A missing "numberCode" gives -1, and missing
     * texts give "".
     */
    private static Currency getCurrencyItem(JSONObject obj) {
        if(obj==null)
            return null;
        Currency currency = new Currency();
        currency.setNumberCodeISO4217(getInt(obj.get("numberCode")));
        currency.setSimbolCodeISO4217(getString(obj.get("textCode")));
        currency.setCodeHTML(getString(obj.get("htmlCode")));
        currency.setNameCurrency(getString(obj.get("name")));
        return currency;
    }



    /**
     * A control carries an id, a name and its own SettingItem list read from "settingsItems".
     */
    private static ControlItem getControlItem(JSONObject obj) {
        if (obj == null)
            return null;
        ControlItem item = new ControlItem();
        item.setId(getInt(obj.get("id")));
        item.setName(getString(obj.get("name")));
        item.setSettingItemList(getArrayList(obj, SettingItem.class, "settingsItems"));
        return item;
    }

    /**
     * Every setting value is treated as a color. Example: "abc" becomes "#abc", parseColor rejects
     * it, and the stored value is "#FFFFFF".
     */
    private static SettingItem getSettingItem(JSONObject obj) {
        if (obj == null)
            return null;
        SettingItem item = new SettingItem();
        item.setId(getInt(obj.get("id")));
        item.setKey(getString(obj.get("key")));
        item.setValue(getStringHexColor(obj.get("value")));
        return item;
    }

    /**
     * Builds a navigation drawer entry. The circle color decides two things: an empty or missing
     * "circleColor" hides the offline view and stores "", while any other value shows it and is
     * normalised through getStringHexColor. Two separate keys feed setTextId and
     * setNameController.
     */
    private static CustomDrawerItem getCustomDrawerItem(JSONObject obj) {
        if (obj == null)
            return null;
        Log.d(TAG_TEST, obj.toString());

        CustomDrawerItem item = new CustomDrawerItem();
        item.setId(getInt(obj.get("id")));
        item.setActive(getBoolean(obj.get("isActive")));
        item.setTextTitle(getString(obj.get("name")));
        item.setTextBadge(getString(obj.get("badge")));
        String colorViewPoint=getString(obj.get("circleColor"));
        item.setVisibleOfflineView(!colorViewPoint.isEmpty());
        item.setHexColorViewPoint(!colorViewPoint.isEmpty() ? getStringHexColor(obj.get("circleColor")):"");
        item.setTextId(getString(obj.get("android_controller_class_name")));
        item.setUrlImageIcon(getString(obj.get("imgUrl")));

        item.setCustomId(getInt(obj.get("customID")));
        item.setNameController(getString(obj.get("controllerClassName")));
        item.setParams(getString(obj.get("params")));

        return item;
    }

    /**
     * Parses the drawer entries, then drops the authorization entry before the list reaches the
     * caller.
     */
    private static GetNavigationMenuItemsResult getNavigationMenuItemsResult(JSONObject obj) {
        if (obj == null)
            return null;

        GetNavigationMenuItemsResult result = new GetNavigationMenuItemsResult();
        parseCommonResult(result, obj);

        // the authorization entry is not shown in the navigation menu
        List<CustomDrawerItem> list = getArrayList(obj, CustomDrawerItem.class, "menuItems");
        for (int i = 0; i < list.size(); i++) {
            // The name comparison ignores case. Only the first match is removed: the loop breaks
            // right after remove, so the index shift does not matter, and a second matching entry
            // would stay.
            if (list.get(i).getNameController().equalsIgnoreCase("authorizationNavController")) {
                list.remove(i);
                break;
            }
        }
        result.MenuItemsList = list;
        return result;
    }

    /**
     * Promotion list read from "items"; it is empty when the key is missing.
     */
    private static GetStockItemsResult getStockItemsResult(JSONObject obj) {
        if (obj == null)
            return null;

        GetStockItemsResult result = new GetStockItemsResult();
        parseCommonResult(result, obj);
        result.StocksList = getArrayList(obj, StockItem.class, "items");
        return result;
    }

    /**
     * img_height_ratio is read as a float and becomes -1 when missing, so code using it as a ratio
     * must check for a negative value.
     */
    private static StockItem getStockItem(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        StockItem item = new StockItem();
        item.setId(getInt(obj.get("id")));
        item.setName(getString(obj.get("name")));
        item.setDescription(getString(obj.get("description")));
        item.setImgUrl(getString(obj.get("imgUrl")));
        item.setImg_height_ratio(getFloat(obj.get("img_height_ratio")));
        return item;
    }


    /**
     * Menu categories read from "items", each with its own product and constructor lists.
     */
    private static GetMenuItemsResult getMenuItemsResult(JSONObject obj) {
        if (obj == null)
            return null;

        GetMenuItemsResult result = new GetMenuItemsResult();
        parseCommonResult(result, obj);
        result.MenuItemsList = getArrayList(obj, MenuItem.class, "items");
        return result;
    }

    /**
     * Besides its own fields, each category parses a ProductItem list from "productItems" and a
     * ConstructorSimple list from "constructorItems". The keys "dispayedOnMainScreen" and
     * "displayedOnDetailMenuScreen" must match the response spelling exactly.
     */
    private static MenuItem getMenuItem(JSONObject obj) {
        if (obj == null)
            return null;
        Log.d(TAG_TEST, obj.toString());

        MenuItem item = new MenuItem();
        item.setId(getInt(obj.get("id")));
        item.setName(getString(obj.get("name")));
        item.setParentId(getInt(obj.get("parentID")));
        item.setImgUrl(getString(obj.get("imgUrl")));
        item.setParentName(getString(obj.get("parentName")));
        item.setLargeItem(getBoolean(obj.get("isLargeItem")));
        item.setDispayOnMainScreen(getBoolean(obj.get("dispayedOnMainScreen")));
        item.setDisplayOnDetailMenuScreen(getBoolean(obj.get("displayedOnDetailMenuScreen")));
        item.setProductItemList(getArrayList(obj, ProductItem.class, "productItems"));
        item.setConstructorSimpleList(getArrayList(obj, ConstructorSimple.class, "constructorItems"));

        return item;
    }

    /**
     * Builds a full product, including the optional list of modifier group ids.
     */
    private static ProductItem getProductItem(JSONObject obj) {
        if (obj == null)
            return null;
        ProductItem item = new ProductItem();
        item.setId(getInt(obj.get("id")));
        item.setType(getInt(obj.get("type")));
        item.setName(getString(obj.get("name")));
        item.setDescription(getString(obj.get("description")));
        item.setImgUrl(getString(obj.get("imgUrl")));
        item.setWeight(getString(obj.get("weight")));
        item.setProperty(getString(obj.get("property")));

        // a non-numeric price is kept as text
        try {
            // A missing price becomes -1 without an exception. Only text that fails to parse is
            // caught: the price is then 0 and the original text goes to priceText.
            item.setPrice(getFloat(obj.get("price")));
        } catch (Exception ex) {
            item.setPrice(0);
            item.setPriceText(getString(obj.get("price")));
        }
        // The discounted price has no such guard, so non-numeric text here throws and voids the
        // whole result in getClass.
        item.setPrice_discounted(getFloat(obj.get("discounted_price")));
        item.setBonusesDescription(getString(obj.get("bonusesDescription")));
        item.setNameWindowModifiers(getString(obj.get("nameWindowModifiers")));
        // Each modGroups element is converted through toString and parseInt, so a JSON number 5
        // becomes 5, while 5.5 or a JSON null element throws. When the key is missing,
        // setModGroups is never called.
        if (obj.containsKey("modGroups")) {
            List<Integer> list = new ArrayList<>();
            JSONArray arr = (JSONArray) obj.get("modGroups");
            for (int i = 0; i < arr.size(); i++) {
                list.add(Integer.parseInt(arr.get(i).toString()));
            }
            item.setModGroups(list);
        }
        // Logs the product only when its id equals 8; it has no effect on the returned item.
        if (item.getId() == 8) {
            Log.d(TAG_TEST, "Найдены модификаторы у товара: " + item.toString());
        }
        return item;
    }

    /**
     * Compact product used in orders and category lists. A missing count or price becomes -1.
     */
    private static ProductItemSimple getProductItemSimple(JSONObject obj) {
        if (obj == null)
            return null;

        ProductItemSimple item = new ProductItemSimple();
        item.setId(getInt(obj.get("id")));
        item.setName(getString(obj.get("name")));
        item.setPriceDescription(getString(obj.get("priceDescription")));
        item.setImgUrl(getString(obj.get("imgUrl")));
        item.setPrice(getFloat(obj.get("price")));
        item.setCount(getInt(obj.get("count")));
        item.setWeight(getString(obj.get("weight")));

        return item;
    }

    /**
     * Basket recalculation. The total is numeric, delivery and bonuses arrive as display text, and
     * the recalculated lines and extra product offers come as two lists. The key
     * "bonussesCountDescription" must stay spelled as written.
     */
    private static UpdateBasketResult getUpdateBasketResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        UpdateBasketResult result = new UpdateBasketResult();
        parseCommonResult(result, obj);

        result.TotalPrice = getFloat(obj.get("totalPrice"));
        result.DeliveryPrice = getString(obj.get("deliveryPriceDescription"));
        result.BonusesCount = getString(obj.get("bonussesCountDescription"));
        result.UpdatedPrice = getArrayList(obj, SimpleBasketItem.class, "productItems");
        result.AdditionalProductSupply = getArrayList(obj, SimpleCategoryProduct.class, "additionalProductItems");
        return result;
    }


    /**
     * A basket line with id, count, price text and, when "modifiers" exists, a list of modifier id
     * and count pairs.
     */
    private static SimpleBasketItem getSimpleBasketItem(JSONObject obj) {
        if (obj == null)
            return null;
        SimpleBasketItem item = new SimpleBasketItem();
        item.setId(getInt(obj.get("id")));
        item.setCount(getInt(obj.get("count")));
        item.setPriceDescription(getString(obj.get("priceDescription")));
        if (obj.containsKey("modifiers")) {
            JSONArray arr = (JSONArray) obj.get("modifiers");
            List<SimpleModItem> list = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                Object objRead = arr.get(i);
                // Null modifier entries are skipped here, unlike getArrayList, which keeps null
                // entries.
                if (objRead == null) {
                    continue;
                }
                JSONObject objSimpleModItem = (JSONObject) objRead;
                SimpleModItem simpleModItem = new SimpleModItem();
                simpleModItem.setIdModifier(getInt(objSimpleModItem.get("id")));
                simpleModItem.setCount(getInt(objSimpleModItem.get("count")));
                list.add(simpleModItem);
            }
            item.setModifiers(list);
        }
        return item;
    }


    /**
     * Application-wide settings: contacts page and two feature switches.
     */
    private static ApplicationSettingsResult getApplicationSettingsResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        ApplicationSettingsResult result = new ApplicationSettingsResult();
        parseCommonResult(result, obj);

        // Overrides what parseCommonResult read, so this result always reports success whatever
        // the "success" key holds.
        result.Success = true;
        result.ContactsPageUrl = getString(obj.get("contactsPage"));
        result.IsExistsBonusSystem = getBoolean(obj.get("existBonusesSystem"));
        result.IsExistsMobileAuthorisation = getBoolean(obj.get("existMobileAuthorization"));

        return result;
    }

    /**
     * Two delivery time lists; each is empty when its key is missing.
     */
    private static AvailableTimeResult getAvailableTimeResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        AvailableTimeResult result = new AvailableTimeResult();
        parseCommonResult(result, obj);

        result.TimeDeliveryByUser = getArrayList(obj, DeliveryTime.class, "deliveryTimeByUser");
        result.TimeDelivery = getArrayList(obj, DeliveryTime.class, "deliveryTime");
        return result;
    }

    /**
     * The time text is read from the "name" key.
     */
    private static DeliveryTime getDeliveryTime(JSONObject obj) {
        if (obj == null)
            return null;
        DeliveryTime item = new DeliveryTime();
        item.setId(getInt(obj.get("id")));
        item.setTimeText(getString(obj.get("name")));
        return item;
    }

    /**
     * Order creation result: order id, online payment id and link, total and ordered products.
     */
    private static CreateOrderResult getCreateOrderResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        CreateOrderResult result = new CreateOrderResult();
        parseCommonResult(result, obj);

        // A response without the key counts as success. Example: {"id":15} gives Success true,
        // IdOrder 15 and ErrorCode -1. A key that is present with a null value fails
        // containsKey-based defaulting and gives false, because getBoolean(null) is false.
        if (!obj.containsKey("success"))
            result.Success = true;
        result.IdOrder = getInt(obj.get("id"));
        result.idOrderSB = getString(obj.get("idOrderSB"));
        result.urlOnlinePaymentSB = getString(obj.get("urlOnlinePaymentSB"));
        result.TotalPrice = getFloat(obj.get("totalPrice"));
        result.ProductsList = getArrayList(obj, ProductItemSimple.class, "productItems");

        return result;
    }

    /**
     * Order history read from "items".
     */
    private static GetOrderListResult getOrderListResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        GetOrderListResult result = new GetOrderListResult();
        parseCommonResult(result, obj);

        result.OrdersList = getArrayList(obj, OrderInfo.class, "items");

        return result;
    }

    /**
     * An order's products are read from "arrayProducts", not "productItems" as in other builders.
     */
    private static OrderInfo getOrderInfo(JSONObject obj) {
        if (obj == null)
            return null;
        OrderInfo item = new OrderInfo();
        item.setId(getInt(obj.get("id")));
        item.setStatusDescription(getString(obj.get("statusDescription")));
        item.setDateDescription(getString(obj.get("dateDescription")));
        item.setBonusesDescription(getString(obj.get("bonusesDescription")));
        item.setTotalPrice(getFloat(obj.get("totalPrice")));
        item.setProductsList(getArrayList(obj, ProductItemSimple.class, "arrayProducts"));

        return item;
    }

    /**
     * Carries only the common success and error fields.
     */
    private static MobileAuthenticationResult getMobileAuthenticationResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        MobileAuthenticationResult result = new MobileAuthenticationResult();
        parseCommonResult(result, obj);

        return result;
    }

    /**
     * No null check here; parseCommonResult would throw on null, and getClass only calls this with
     * a non-null obj.
     */
    private static CheckCodeSmsAuthResult getCheckCodeSmsAuthResult(JSONObject obj) {
        CheckCodeSmsAuthResult result = new CheckCodeSmsAuthResult();
        parseCommonResult(result, obj);

        return result;
    }

    /**
     * A named group of ProductItemSimple entries, used for the extra products offered with the
     * basket.
     */
    private static SimpleCategoryProduct getSimpleCategoryProduct(JSONObject obj) {
        if (obj == null)
            return null;

        SimpleCategoryProduct item = new SimpleCategoryProduct();
        item.setId(getInt(obj.get("id")));
        item.setName(getString(obj.get("name")));
        item.setProductList(getArrayList(obj, ProductItemSimple.class, "productItems"));

        return item;
    }

    /**
     * Reviews read from "items".
     */
    private static ReviewsListResult getReviewsListResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        ReviewsListResult result = new ReviewsListResult();
        parseCommonResult(result, obj);

        result.ReviewsList = getArrayList(obj, ReviewItem.class, "items");

        return result;
    }

    /**
     * Maps a review; the author name comes from "name" and the body from "text".
     */
    private static ReviewItem getReviewItem(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        ReviewItem reviewItem = new ReviewItem();
        reviewItem.setId(getInt(obj.get("id")));
        reviewItem.setUserName(getString(obj.get("name")));
        reviewItem.setDate(getString(obj.get("dateDescription")));
        reviewItem.setBody(getString(obj.get("text")));
        reviewItem.setAnswer(getString(obj.get("answer")));
        reviewItem.setRating(getInt(obj.get("rating")));

        // "photoUrls" is required: when it is missing or null, arr is null and size() throws,
        // which makes getClass return null for the whole review list. Each element is kept as its
        // toString text.
        JSONArray arr = (JSONArray) obj.get("photoUrls");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            list.add(arr.get(i).toString());
        }
        reviewItem.setImageUrls(list);
        Log.d(TAG_TEST, "Изображений в отзыве: " + reviewItem.getImageUrls().size());

        return reviewItem;
    }


    /**
     * Constructor definitions read from "items".
     */
    private static ConstructorItemsResult getConstructorItemsResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        ConstructorItemsResult result = new ConstructorItemsResult();
        parseCommonResult(result, obj);

        result.ConstructorsList = getArrayList(obj, ConstructorItem.class, "items");
        return result;
    }

    /**
     * "selectedCategory" is stored through setIndexSectionForName, and the sections come from
     * "categoryItems".
     */
    private static ConstructorItem getConstructorItem(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        ConstructorItem item = new ConstructorItem();
        item.setId(getInt(obj.get("id")));
        item.setName(getString(obj.get("name")));
        item.setIndexSectionForName(getInt(obj.get("selectedCategory")));
        item.setTextStart(getString(obj.get("textStart")));
        item.setTextEnd(getString(obj.get("textEnd")));
        item.setImgUrl(getString(obj.get("imgUrl")));
        item.setSectionsList(getArrayList(obj, Section.class, "categoryItems"));
        return item;
    }

    /**
     * A section with its required flag and cells, where the cells are read from "productItems".
     */
    private static Section getSection(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        Section item = new Section();
        item.setId(getInt(obj.get("id")));
        item.setName(getString(obj.get("name")));
        item.setRequired(getBoolean(obj.get("isRequired")));
        List<SectionCell> list = getArrayList(obj, SectionCell.class, "productItems");
        // The parent link is set only after the cells are built, so each cell refers back to this
        // section object and the two reference each other.
        for (SectionCell sectionCell : list)
            sectionCell.setParentSection(item);
        item.setCellsListOfSection(list);
        return item;
    }

    /**
     * One selectable cell of a section. The key "isClicableCell" must match the response spelling.
     */
    private static SectionCell getSectionCell(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        SectionCell item = new SectionCell();
        item.setId(getInt(obj.get("id")));
        item.setName(getString(obj.get("name")));
        // Negative prices are clamped to 0, so a missing price (-1) or "-5" becomes 0, while
        // "120.5" stays 120.5.
        item.setPrice(getFloat(obj.get("price")) < 0 ? 0 : getFloat(obj.get("price")));
        item.setTypeCell(getInt(obj.get("cellType")));
        item.setClickableCell(getBoolean(obj.get("isClicableCell")));
        item.setMultipleSelect(getBoolean(obj.get("isMultipleSelect")));
        item.setMultipleValues(getBoolean(obj.get("isMultipleValues")));
        item.setDescription(getString(obj.get("description")));
        return item;
    }


    /**
     * Both flags are true only for the value 1, so a missing value (-1) reads as false. Missing
     * min or max becomes -1.
     */
    private static ModGroupItem getModGroupItem(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        ModGroupItem item = new ModGroupItem();
        item.setId(getInt(obj.get("id")));
        item.setName(getString(obj.get("name")));
        item.setDescription(getString(obj.get("description")));
        item.setRequired(getInt(obj.get("required")) == 1);
        item.setDisplayPrice(getInt(obj.get("isDisplayPrice")) == 1);
        item.setSelectedType(getInt(obj.get("selectType")));
        item.setMinCountMod(getInt(obj.get("min")));
        item.setMaxCountMod(getInt(obj.get("max")));

        return item;
    }

    /**
     * A modifier with its price and the ids of the groups it belongs to.
     */
    private static ModItem getModItem(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        ModItem item = new ModItem();
        item.setId(getInt(obj.get("id")));
        item.setName(getString(obj.get("name")));
        item.setDescription(getString(obj.get("description")));
        item.setPrice(getFloat(obj.get("price")));
        List<Integer> listGroups = new ArrayList<Integer>();

        // Missing groups give an empty list, never null. Each element goes through toString and
        // getInteger, so "3" gives 3, while "3.0" throws NumberFormatException.
        Object objRead = obj.get("groups");
        if (objRead != null) {
            JSONArray jArr = (JSONArray) objRead;
            for (int i = 0; i < jArr.size(); i++)
                listGroups.add(getInteger(jArr.get(i).toString()));
        }
        item.setGroups(listGroups);

        return item;
    }

    /**
     * Products available for bonuses, parsed as full ProductItem objects from "items".
     */
    private static BonusesProductListResult getBonusesProductListResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        BonusesProductListResult result = new BonusesProductListResult();
        parseCommonResult(result, obj);
        result.ProductsList = getArrayList(obj, ProductItem.class, "items");

        return result;
    }

    /**
     * Modifier groups read from "modGroups".
     */
    private static ModGroupListResult getModGroupListResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        ModGroupListResult result = new ModGroupListResult();
        parseCommonResult(result, obj);
        result.modGroupItemList = getArrayList(obj, ModGroupItem.class, "modGroups");
        return result;
    }

    /**
     * Modifiers read from "mods".
     */
    private static ModItemListResult getModItemListResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        ModItemListResult result = new ModItemListResult();
        parseCommonResult(result, obj);
        result.mods = getArrayList(obj, ModItem.class, "mods");
        return result;
    }

    /**
     * Short constructor reference embedded in menu categories: id, name and image only.
     */
    private static ConstructorSimple getConstructorSimple(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        ConstructorSimple item = new ConstructorSimple();
        item.setId(getInt(obj.get("id")));
        item.setName(getString(obj.get("name")));
        item.setImgUrl(getString(obj.get("imgUrl")));
        return item;
    }

    /**
     * Promo products parsed as full ProductItem objects from "productItems" and passed through the
     * setter rather than a field.
     */
    private static PromoItemsResult getPromoItemsResult(JSONObject obj) {
        if (obj == null)
            return null;

        Log.d(TAG_TEST, obj.toString());

        PromoItemsResult result = new PromoItemsResult();
        parseCommonResult(result, obj);
        result.setProductItemList(getArrayList(obj, ProductItem.class, "productItems"));
        return result;
    }


}
