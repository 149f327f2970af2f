/*
 * Tests of the push messaging service. A RemoteMessage built from data keys is passed to
 * onMessageReceived on its own thread. The one notification in the NotificationManager is then
 * checked for its title, text, big picture and content intent. A fresh service is created in setUp
 * for each test.
 */
package ru.dalnedor.otf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ru.dalnedor.otf.notification.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: a push message shows a notification whose tap opens the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        AppHost.backend();
        // The service is created through its lifecycle (create) rather than with new, so it has a
        // context for posting notifications.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** The notification shows the title, the text and the stand-in's picture; a message without a picture has none. */
    @Test
    public void notificationOpensTheSplash() throws Exception {
        // The picture URL points at the backend's port on loopback, so the download does not leave
        // the test machine.
        receive(new RemoteMessage.Builder("app").addData("title", "Скидка 10%").addData("contentText", "Промокод SALE10")
                .addData("bigImage", "http://127.0.0.1:" + AppHost.backend().port() + "/images/california.png")
                .addData("actionType", "1").addData("actionID", "2").build());
        Notification shown = notification();
        assertEquals("Скидка 10%", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Промокод SALE10", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));

        // Sending the content intent starts an activity, which Robolectric records on the
        // application rather than launching.
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        receive(new RemoteMessage.Builder("app").addData("title", "Новости").build());
        // notification() requires exactly one notification, so after a second message the first
        // must have been replaced, not joined by another.
        assertEquals("Новости", notification().extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification().extras.get(Notification.EXTRA_PICTURE));
    }

    /** FCM delivers messages on a worker thread, where the picture may be loaded. */
    private void receive(RemoteMessage message) throws Exception {
        // An exception thrown on the worker thread would not reach JUnit, so it is captured here
        // and rethrown as an AssertionError after the join.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                service.onMessageReceived(message);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        worker.start();
        // join waits at most 20000 ms for the message to be handled, including any picture
        // download.
        worker.join(20000);
        if (failure.get() != null)
            throw new AssertionError(failure.get());
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted; index 0 is then that notification.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(0);
    }
}
