/*
 * Exposes one static call per service method. Each call sends the caller's JSON data through
 * sendRequestInService under a fixed method name, logs the whole reply and returns what
 * BuilderClassService.getClass builds from that reply and the expected result class. All calls
 * share ServiceApp's base address, cookie session and error handling. A network or parse failure
 * therefore reaches the result builder as an object with success false and err_description, not as
 * an exception. Every call blocks until the reply arrives.
 */
package ru.dalnedor.otf.webService;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.webService.Result.ApplicationSettingsResult;
import ru.dalnedor.otf.webService.Result.AvailableTimeResult;
import ru.dalnedor.otf.webService.Result.BonusesProductListResult;
import ru.dalnedor.otf.webService.Result.CheckCodeSmsAuthResult;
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

public class WebServiceApp extends ServiceApp {

    /**
     * Callers put a JSONArray of Bitmap objects into data under this key to have them uploaded as
     * image parts; the value matches the key that sendRequestInService reads and removes.
     */
    public final static String PARAM_NAME_ARRAY_IMAGES = "imagesBitmap";

    //region Реализация методов сервиса

    public static GetControlSettingItemsResult getControlSettingItems(JSONObject data) {
        // The method name is appended directly to BASE_URL with no separator, so BASE_URL has to
        // carry any trailing slash the server's paths need.
        JSONObject obj = sendRequestInService( "getControlSettingItems", data);
        printLongStringToLog("Результат ответа сервиса на запрос getControlSettingItems: " + obj.toString());
        // getClass receives the same reply object that was just logged, together with the class to
        // build.
        return BuilderClassService.getClass(GetControlSettingItemsResult.class, obj);
    }

    public static GetNavigationMenuItemsResult getNavigationMenuItems(JSONObject data) {
        // The caller's data object comes back changed, because sendRequestInService adds
        // platform_type and appID and removes imagesBitmap; reusing it for another call resends
        // those keys.
        JSONObject obj = sendRequestInService( "getNavigationMenuItems", data);
        printLongStringToLog("Результат ответа сервиса на запрос getNavigationMenuItems: " + obj.toString());
        return BuilderClassService.getClass(GetNavigationMenuItemsResult.class, obj);
    }

    public static GetStockItemsResult getStockItems(JSONObject data) {
        JSONObject obj = sendRequestInService( "getStockItems", data);
        printLongStringToLog("Результат ответа сервиса на запрос getStockItems: " + obj.toString());
        return BuilderClassService.getClass(GetStockItemsResult.class, obj);
    }

    public static GetMenuItemsResult getMenuItems(JSONObject data) {
        JSONObject obj = sendRequestInService( "getMenuItems", data);
        // This log label repeats the method name, so log searches for this reply must use that
        // doubled prefix.
        printLongStringToLog("Результат ответа сервиса на запрос getMenuItems:getMenuItems: " + obj.toString());
        return BuilderClassService.getClass(GetMenuItemsResult.class, obj);
    }

    public static UpdateBasketResult updateBasket(JSONObject data) {
        JSONObject obj = sendRequestInService( "updateBasket", data);
        printLongStringToLog("Результат ответа сервиса на запрос updateBasket: " + obj.toString());
        return BuilderClassService.getClass(UpdateBasketResult.class, obj);
    }

    public static ApplicationSettingsResult getApplicationSettings(JSONObject data) {
        JSONObject obj = sendRequestInService( "getApplicationSettings", data);
        printLongStringToLog("Результат ответа сервиса на запрос getApplicationSettings: " + obj.toString());
        return BuilderClassService.getClass(ApplicationSettingsResult.class, obj);
    }

    public static AvailableTimeResult getAvailableTime(JSONObject data) {
        JSONObject obj = sendRequestInService( "getAvailableTime", data);
        printLongStringToLog("Результат ответа сервиса на запрос getAvailableTime: " + obj.toString());
        return BuilderClassService.getClass(AvailableTimeResult.class, obj);
    }

    public static CreateOrderResult createOrder(JSONObject data) {
        // The Java name and the service name differ here: createOrder posts to performOrder, and
        // the log line uses the service name.
        JSONObject obj = sendRequestInService( "performOrder", data);
        printLongStringToLog("Результат ответа сервиса на запрос performOrder: " + obj.toString());
        return BuilderClassService.getClass(CreateOrderResult.class, obj);
    }

    public static GetOrderListResult getOrdersItems (JSONObject data) {
        // getOrdersItems posts to getPurchasesItems and builds a GetOrderListResult, so the three
        // names do not match one another.
        JSONObject obj = sendRequestInService( "getPurchasesItems", data);
        printLongStringToLog("Результат ответа сервиса на запрос getPurchasesItems: " + obj.toString());
        return BuilderClassService.getClass(GetOrderListResult.class, obj);
    }

    public static MobileAuthenticationResult initMobileAuthorization (JSONObject data) {
        JSONObject obj = sendRequestInService( "initMobileAuthorization", data);
        printLongStringToLog("Результат ответа сервиса на запрос initMobileAuthorization: " + obj.toString());
        return BuilderClassService.getClass(MobileAuthenticationResult.class, obj);
    }

    public static CheckCodeSmsAuthResult checkCodeSmsAuth (JSONObject data) {
        JSONObject obj = sendRequestInService( "checkCodeSmsAuth", data);
        printLongStringToLog("Результат ответа сервиса на запрос checkCodeSmsAuth: " + obj.toString());
        return BuilderClassService.getClass(CheckCodeSmsAuthResult.class, obj);
    }

    public static ReviewsListResult getReviewsItems (JSONObject data){
        JSONObject obj = sendRequestInService( "getReviewsItems", data);
        printLongStringToLog("Результат ответа сервиса на запрос getReviewsItems: " + obj.toString());
        return BuilderClassService.getClass(ReviewsListResult.class, obj);
    }

    public static ConstructorItemsResult getConstructorItems (JSONObject data) {
        JSONObject obj = sendRequestInService( "getConstructorItems", data);
        printLongStringToLog("Результат ответа сервиса на запрос getConstructorItems: " + obj.toString());
        return BuilderClassService.getClass(ConstructorItemsResult.class, obj);
    }

    public static BonusesProductListResult getBonusesProductList(JSONObject data) {
        JSONObject obj = sendRequestInService( "getBonusesProductList", data);
        printLongStringToLog("Результат ответа сервиса на запрос getBonusesProductList: " + obj.toString());
        return BuilderClassService.getClass(BonusesProductListResult.class, obj);
    }

    public static ModGroupListResult getModGroupList(JSONObject data) {
        JSONObject obj = sendRequestInService( "getModGroupList", data);
        printLongStringToLog("Результат ответа сервиса на запрос getModGroupList: " + obj.toString());
        return BuilderClassService.getClass(ModGroupListResult.class, obj);
    }

    public static ModItemListResult getModList(JSONObject data) {
        // getModList builds a ModItemListResult, while getModGroupList above builds a
        // ModGroupListResult from its own service method.
        JSONObject obj = sendRequestInService( "getModList", data);
        printLongStringToLog("Результат ответа сервиса на запрос getModList: " + obj.toString());
        return BuilderClassService.getClass(ModItemListResult.class, obj);
    }

    public static PromoItemsResult getPromoItems(JSONObject data){
        // Like every call here, it passes no Bitmap arguments, so images reach the request only
        // through the imagesBitmap key in data.
        JSONObject obj = sendRequestInService( "getPromoItems", data);
        printLongStringToLog("Результат ответа сервиса на запрос getPromoItems: " + obj.toString());
        return BuilderClassService.getClass(PromoItemsResult.class, obj);
    }


    //endregion




}
