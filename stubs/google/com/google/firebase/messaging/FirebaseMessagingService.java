/*
 * Stand-in for Firebase, whose served packages need Google Play services on the device to make a
 * token, which no machine here has. The instance token is made on the device once and kept.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Whoever delivers a push message calls onMessageReceived on the app's subclass. */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
