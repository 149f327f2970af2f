/*
 * Hands out the app's KKTask objects, with one getter per kind of server work, such as menu,
 * basket, orders, authorization and settings. Every getter has the same shape: it takes a Context
 * and an existing task marked Nullable, and it returns a KKTask. What an implementation does with
 * a non-null task passed in is left to that implementation.
 */
package ru.dalnedor.otf.core.Inteface;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.dalnedor.otf.core.Task.KKTask;

// Интерфейс для TaskManager'а
public interface ITaskManager {
    KKTask getTaskUpdateBasket(Context context, @Nullable KKTask task);
    KKTask getTaskGetMenuItems(Context context, @Nullable KKTask task);
    KKTask getTaskGetBonusProductsList(Context context, @Nullable KKTask task);
    KKTask getTaskGetStockItems(Context context, @Nullable KKTask task);
    KKTask getTaskGetOrdersList(Context context, @Nullable KKTask task);
    KKTask getTaskGetConstructorsList(Context context, @Nullable KKTask task);
    KKTask getTaskGetReviewsList(Context context, @Nullable KKTask task);
    KKTask getTaskCreateOrder(Context context, @Nullable KKTask task);
    KKTask getTaskGetControlSettingItems(Context context, @Nullable KKTask task);
    KKTask getTaskGetApplicationSetting(Context context, @Nullable KKTask task);

    KKTask getTaskGetMobileAuth(Context context, @Nullable KKTask task);

    /**
     * The SMS code check gets its own task, separate from the one returned by
     * getTaskGetMobileAuth.
     */
    KKTask getTaskCheckCodeSmsAuth(Context context, @Nullable KKTask task);

    KKTask getTaskGetModGroupsList(Context context, @Nullable KKTask task);

    KKTask getTaskGetModsList(Context context, @Nullable KKTask task);

    KKTask getTaskGetNavigationMenuItems(Context context, @Nullable KKTask task);

    KKTask getTaskGetAvailableTime(Context context, @Nullable KKTask task);

    KKTask getTaskGetPromoItemsList(Context context, @Nullable KKTask task);
}
