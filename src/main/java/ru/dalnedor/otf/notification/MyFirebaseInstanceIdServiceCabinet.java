/*
 * Reacts to each new Firebase messaging token by logging it and subscribing this app instance to
 * the "android" topic, so topic pushes reach the device again after every token refresh.
 */
package ru.dalnedor.otf.notification;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIdServiceCabinet extends FirebaseMessagingService {
    private static final String TAG = "kk_MyFirebaseInstance";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "Firebase token: " + s);

        FirebaseMessaging.getInstance().subscribeToTopic("android");
    }
}
