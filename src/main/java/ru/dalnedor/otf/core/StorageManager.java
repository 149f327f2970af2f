/*
 * Keeps the phone number from an unauthorized user's last order in a private SharedPreferences
 * file, so it can be saved, read back and wiped. Each method looks up that file by name through
 * the given Context itself, and writes go through apply(), so they finish asynchronously.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class StorageManager {
    private static SharedPreferences storageInstance;

    /**
     * Name of the preferences file used by all three methods, and the key the phone is stored
     * under.
     */
    public static final String STORAGE_NAME_UNAUTHORIZE_USER = "data_unauthorize_user",
            PARAM_NAME_PHONE = "phone";

    private static String TAG_TEST = "kk_StorageManager";
    /**
     * Просто очистка хранилища
     */
    public static void clearStorages(Context context) {

        // очистка данных неавторизованного пользователя
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE_NAME_UNAUTHORIZE_USER, Context.MODE_PRIVATE);

        if(sharedPreferences != null) {
            // clear() removes every key in this file, not only the phone.
            sharedPreferences.edit().clear().apply();
            Log.d(TAG_TEST, "Очищены данные неавторизованного пользователя.");
        }
    }


    public static void savePhoneUserLastOrder(final Context context, final String phone) {
        Log.d(TAG_TEST, "begin savePhoneUserLastOrder");
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE_NAME_UNAUTHORIZE_USER, Context.MODE_PRIVATE);

        if(sharedPreferences != null) {
            // Overwrites any earlier phone, so only the latest order's number is kept.
            sharedPreferences.edit().putString(PARAM_NAME_PHONE, phone).apply();
            Log.d(TAG_TEST, "Телефон сохранен в хранилище");
        }
    }


    public static String getPhoneUserLastOrder(final Context context) {
        Log.d(TAG_TEST, "begin getPhoneUserLastOrder");
        // Returned when the key is absent, so callers get an empty string rather than null.
        String phone = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE_NAME_UNAUTHORIZE_USER, Context.MODE_PRIVATE);

        if(sharedPreferences != null && sharedPreferences.contains(PARAM_NAME_PHONE)) {
            Log.d(TAG_TEST, "Найден ключ. Достаем значение.");
            phone = sharedPreferences.getString(PARAM_NAME_PHONE, "");
        }

        return phone;
    }
}
