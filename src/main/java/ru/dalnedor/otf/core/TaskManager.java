/*
 * Builds the background request tasks that screens use to call the web service, with one factory
 * method per request. Each method unlinks the task it is handed, if any, then creates a fresh
 * KKTask from a result class, a request name and a MainApp.TASK_CODE value, and links it to the
 * caller. The Context argument is cast to Activity, so it must be an Activity or the call throws
 * ClassCastException. The instance holds no state; the caller keeps the returned task and passes
 * it back on the next call so the old one is unlinked first.
 */
package ru.dalnedor.otf.core;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import ru.dalnedor.otf.core.Inteface.ITaskManager;
import ru.dalnedor.otf.core.Task.KKTask;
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

/**
 * Stateless implementation of ITaskManager. One instance can serve any number of screens because
 * nothing is stored between calls.
 */
public class TaskManager implements ITaskManager {

    public TaskManager() {}


    // region Tasks
    @Override
    public KKTask getTaskGetControlSettingItems(Context activity, @Nullable KKTask task) {
        // Passing null is the normal first call. A non-null task is unlinked before it is
        // replaced, so the caller should overwrite its reference with the returned task rather
        // than keep using the old one. The result class, request name and task code are the only
        // values that differ between these methods; the rest of each body is identical.
        if (task != null) { task.unLink(); }
        // The request name is a plain string that is not checked at compile time, so a mistyped
        // value shows up only at run time.
        task = new KKTask<>(GetControlSettingItemsResult.class, "getControlSettingItems", MainApp.TASK_CODE.GET_SETTING_APP );
        // Linking happens after construction and before return, so the caller receives a task that
        // is already linked.
        task.link((Activity)activity);

        return task;
    }

    @Override
    public KKTask getTaskGetNavigationMenuItems(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(GetNavigationMenuItemsResult.class, "getNavigationMenuItems", MainApp.TASK_CODE.GET_NAV_MENU_ITEMS );
        task.link((Activity)activity);

        return task;
    }

    @Override
    public KKTask getTaskGetStockItems(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(GetStockItemsResult.class, "getStockItems", MainApp.TASK_CODE.GET_STOCK_ITEMS );
        task.link((Activity)activity);

        return task;

    }

    @Override
    public KKTask getTaskGetMenuItems(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(GetMenuItemsResult.class, "getMenuItems", MainApp.TASK_CODE.GET_MENU_ITEMS );
        task.link((Activity)activity);

        return task;
    }

    @Override
    public KKTask getTaskUpdateBasket(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(UpdateBasketResult.class, "updateBasket", MainApp.TASK_CODE.UPDATE_BASKET );
        task.link((Activity)activity);

        return task;
    }

    @Override
    public KKTask getTaskGetApplicationSetting(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(ApplicationSettingsResult.class, "getApplicationSettings", MainApp.TASK_CODE.GET_CONFIGURTION_APP );
        task.link((Activity)activity);

        return task;

    }

    @Override
    public KKTask getTaskGetAvailableTime(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(AvailableTimeResult.class, "getAvailableTime", MainApp.TASK_CODE.GET_AVAIABLE_TIME );
        task.link((Activity)activity);

        return task;

    }

    @Override
    public KKTask getTaskCreateOrder(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(CreateOrderResult.class, "createOrder", MainApp.TASK_CODE.CREATE_ORDER );
        task.link((Activity)activity);

        return task;

    }

    /**
     * The request name here, "getOrdersItems", does not follow the method name, so search by that
     * string when tracing this call.
     */
    @Override
    public KKTask getTaskGetOrdersList(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(GetOrderListResult.class, "getOrdersItems", MainApp.TASK_CODE.GET_ORDERS_LIST );
        task.link((Activity)activity);

        return task;
    }

    /**
     * The request name "initMobileAuthorization" differs from the method name, as does
     * "getReviewsItems" in the reviews factory below.
     */
    @Override
    public KKTask getTaskGetMobileAuth(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(MobileAuthenticationResult.class, "initMobileAuthorization", MainApp.TASK_CODE.MOBILE_AUTH );
        task.link((Activity)activity);

        return task;

    }

    @Override
    public KKTask getTaskCheckCodeSmsAuth(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(CheckCodeSmsAuthResult.class, "checkCodeSmsAuth", MainApp.TASK_CODE.CHECK_CODE_SMS_AUTH );
        task.link((Activity)activity);

        return task;
    }

    @Override
    public KKTask getTaskGetReviewsList(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(ReviewsListResult.class, "getReviewsItems", MainApp.TASK_CODE.GET_REVIEWS_LIST );
        task.link((Activity)activity);

        return task;
    }

    @Override
    public KKTask getTaskGetConstructorsList(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(ConstructorItemsResult.class, "getConstructorItems", MainApp.TASK_CODE.GET_CONSTRUCTORS_LIST );
        task.link((Activity)activity);

        return task;

    }

    @Override
    public KKTask getTaskGetBonusProductsList(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(BonusesProductListResult.class, "getBonusesProductList", MainApp.TASK_CODE.GET_BONUS_PRODUCTS_LIST );
        task.link((Activity)activity);

        return task;

    }

    @Override
    public KKTask getTaskGetModGroupsList(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(ModGroupListResult.class, "getModGroupList", MainApp.TASK_CODE.GET_MOD_GROUP_LIST );
        task.link((Activity)activity);

        return task;
    }

    @Override
    public KKTask getTaskGetModsList(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(ModItemListResult.class, "getModList", MainApp.TASK_CODE.GET_MODS_LIST );
        task.link((Activity)activity);

        return task;
    }

    /**
     * This is the last factory. A new request type follows the same three steps: unlink the old
     * task, construct a new one with result class, name and code, then link it to the Activity.
     */
    @Override
    public KKTask getTaskGetPromoItemsList(Context activity, @Nullable KKTask task) {
        if (task != null) { task.unLink(); }
        task = new KKTask<>(PromoItemsResult.class, "getPromoItems", MainApp.TASK_CODE.GET_PROMO_ITEMS_LIST );
                task.link((Activity)activity);

        return task;
    }

    //endregion
}
