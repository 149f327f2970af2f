/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived reads
 * the title, text, optional image URL and action fields from the data map, downloads the image
 * synchronously, then passes everything to sendNotificationOpenNesRecord. That method builds and
 * posts the notification, and tapping it opens SplashActivity. Token handling comes from the
 * parent service, so the topic subscription also happens here. The bitmap field is shared between
 * messages and is reset at the start of each one.
 */
package ru.dalnedor.otf.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Map;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.SplashActivity;

public class MyFirebaseMessagingService extends MyFirebaseInstanceIdServiceCabinet {
    private static final String TAG = "ss_MesService";
    /**
     * Holds the picture of the message being handled; null means no image URL was sent or loading
     * it failed.
     */
    Bitmap bitmap = null;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From123: " + remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();

        Log.d(TAG, "Data123: " + data.toString());
        String imageUri = data.get("bigImage");
        String title = data.get("title");
        String body = data.get("contentText");
        NotificationItem notificationItem = new NotificationItem();
        if (data.containsKey("actionType")) {
            Log.d(TAG, "find data for actionType ");
            // Integer.parseInt throws NumberFormatException for a value that is not a decimal
            // integer, such as "abc", and that ends this call before any notification is posted.
            notificationItem.setActionType(Integer.parseInt(data.get("actionType")));
        }
        if (data.containsKey("actionID")) {
            Log.d(TAG, "find data for actionID ");
            notificationItem.setActionId(Integer.parseInt(data.get("actionID")));
        }

        // Do not reuse the picture of a previous message
        bitmap = null;
        // Picasso's get() blocks until the image arrives; an IOException only prints the stack
        // trace and leaves bitmap null, so the message is still shown, just without a picture.
        try {
            if (imageUri != null && !imageUri.isEmpty())
                bitmap = Picasso.with(getBaseContext()).load(imageUri).get();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sendNotificationOpenNesRecord(bitmap, title, body, notificationItem);

    }


    private void sendNotificationOpenNesRecord(Bitmap bitmap, String titleNotification, String contentText, NotificationItem notificationItem) {
        Log.d(TAG, "begin sendNotification method. title: " + titleNotification + "; contentText: " + contentText);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating a channel that already exists
        // does not add a second one, so this step runs for every message.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = getPackageName() + ".general";

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

        }


        Intent appIntent = new Intent(this, SplashActivity.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the intent can be sent once; a tap opens
        // SplashActivity and, through CLEAR_TOP, clears any activities above an existing instance.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                appIntent, PendingIntent.FLAG_ONE_SHOT);

        String text = contentText == null ? "" : contentText;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // This must equal the channel id built above; on Android O and later a notification posted
        // to a channel that was never created is not shown.
        String idChannelNotification = getPackageName() + ".general";
        NotificationCompat.Builder notificationBuilderPush = new NotificationCompat.Builder(this, idChannelNotification)
                .setContentTitle(titleNotification != null ? titleNotification : "")
                .setContentText(text)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            notificationBuilderPush.setStyle(bigPicture);
        } else {
            NotificationCompat.Style bigText = new NotificationCompat.BigTextStyle();
            notificationBuilderPush.setStyle(bigText);
        }


        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another one.
        notificationManager.notify(0, notificationBuilderPush.build());
    }


}
