package com.ellavio.transmedical_driver.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ellavio.transmedical_driver.DriverAppTestBase;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFirebaseMessagingServiceTest extends DriverAppTestBase {

    @Test
    public void aPushMessageIsStoredForTheHomeScreenAndNotified() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("text", "Trip 5002 moved")));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("text", "Call dispatch")));

        assertEquals("Trip 5002 moved^ Call dispatch", app.getSharedPreferences("com.ellavio.medtrans", 0).getString("gcmmsg", ""));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Call dispatch", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
