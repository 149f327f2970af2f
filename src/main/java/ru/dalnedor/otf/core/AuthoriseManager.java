/*
 * Keeps the signed-in user's profile in a private SharedPreferences file and in a static cached
 * instance. Both getUserProfile overloads read the file through getUserProfileFromStorage and
 * refresh the cache only when a stored profile is found. setUserProfile writes each field under
 * its own key, or wipes the file through ClearStorage when given null or an Id of -1. The
 * preferences handle is opened lazily by whichever method runs first and is then shared by all of
 * them.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ru.dalnedor.otf.core.Classes.UserProfile;

public class AuthoriseManager {

    private static String TAG_TEST = "kk_" + "AuthoriseManager";

    public static final String STORAGE_NAME = "StorageKK";

    /**
     * Opened once with the context of the first caller; later calls reuse it whatever context they
     * pass.
     */
    private static SharedPreferences settings;

    /**
     * Last profile loaded or saved. getUserProfile returns it when storage has no user, and only
     * ClearStorage resets it to null.
     */
    private static UserProfile instance;

    public static UserProfile getUserProfile() {
        Log.d(TAG_TEST, "Получаем информацию об авторизованном пользователе.");

        // Takes the context from MainApp.getInstance(), so callers need not pass one.
        Context context = MainApp.getInstance().getBaseContext();
        UserProfile fromStorageUser = getUserProfileFromStorage(context);

        //получаем из локального хранилища
        if (fromStorageUser != null) {
            instance = fromStorageUser;
        } else {
            // Empty storage does not drop a profile cached earlier; that cached value is still
            // returned.
            if (instance == null) {
                Log.d(TAG_TEST, "Информации о пользователе нет. Возращаем null.");
            }
        }

        return instance;
    }

    public static UserProfile getUserProfile(Context context) {
        UserProfile fromStorageUser = getUserProfileFromStorage(context);

        //получаем из локального хранилища
        if (fromStorageUser != null) {
            instance = fromStorageUser;
            Log.d(TAG_TEST, "Информация об авторизованном пользователе найдена в локальном хранилище.");
        } else {
            if (instance == null) {
                Log.d(TAG_TEST, "Информации о пользователе нет на устройстве. Возращаем null.");
            }
        }

        return instance;
    }

    private static UserProfile getUserProfileFromStorage(Context context) {
        //получение из локального хранилища
        if (settings == null) {
            settings = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        }

        Log.d(TAG_TEST, "Смотрим в локальное хранилище.");

        UserProfile profile = new UserProfile();

        if (settings == null) {
            return profile;
        }

        // -1 is the default when id_user is missing, and the check below uses it as the no-user
        // marker.
        profile.Id = settings.getInt("id_user", -1);
        profile.Email = settings.getString("mail", "");
        profile.Login = settings.getString("login", "");
        profile.Surname = settings.getString("surname", "");
        profile.Name = settings.getString("name", "");
        profile.Patronymic = settings.getString("patronymic", "");
        profile.Phone = settings.getString("phone", "");
        profile.Token = settings.getString("token", "");
        profile.setAddress(settings.getString("address", ""));
        profile.setUrl_photo(settings.getString("url_photo", ""));
        profile.setUrl_site(settings.getString("url_site", ""));
        profile.setIdCity(settings.getInt("id_city", -1));

        Log.d(TAG_TEST, profile.toString());

        // Example: a file saved with id_user 42 returns the filled profile; after ClearStorage,
        // getInt falls back to -1 and null is returned.
        if (profile.Id == -1) {
            Log.d(TAG_TEST, "Информации о пользователе в хранилище нет.");
            return null;
        }

        Log.d(TAG_TEST, "Загрузили из локального хранилища.");

        return profile;
    }

    public static void setUserProfile(Context context, UserProfile profile) {
        Log.d(TAG_TEST, "begin setUserProfile");
        //сохраняем в локальное хранилище
        if (settings == null) {
            settings = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        }

        if (profile == null) {
            ClearStorage(context);
            return;
        }

        // An Id of -1 is handled like null, matching the marker getUserProfileFromStorage uses for
        // no user.
        if (profile.Id == -1) {
            ClearStorage(context);
            return;
        }

        Log.d(TAG_TEST, "Сохраняем информацию о пользователе в локальное хранилище... Name: " + profile.Name);

        // Each key gets its own editor and apply(); apply updates the in-memory preferences at
        // once and writes to disk in the background.
        settings.edit().putInt("id_user", profile.Id).apply();
        settings.edit().putString("mail", profile.Email).apply();
        settings.edit().putString("login", profile.Login).apply();
        settings.edit().putString("surname", profile.Surname).apply();
        settings.edit().putString("name", profile.Name).apply();
        settings.edit().putString("patronymic", profile.Patronymic).apply();
        settings.edit().putString("phone", profile.Phone).apply();
        settings.edit().putString("token", profile.Token).apply();
        settings.edit().putString("address", profile.getAddress()).apply();
        settings.edit().putString("url_photo", profile.getUrl_photo()).apply();
        settings.edit().putString("url_site", profile.getUrl_site()).apply();
        settings.edit().putInt("id_city", profile.getIdCity()).apply();

        instance = profile;

        Log.d(TAG_TEST, "Сохранили информацию о пользователе в локальное хранилище.");
    }

    private static void ClearStorage(Context context) {
        if (settings == null) {
            settings = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        }

        // clear() removes every key in the StorageKK file, not only the profile keys written
        // above.
        settings.edit().clear().apply();

        instance = null;

        Log.d(TAG_TEST, "Очистили. Информации о пользователе в локальном хранилище теперь нет.");
    }
}
