package com.ellavio.transmedical_driver.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The background service that the home screen stops with action "Stop" on devices before API 21. */
public class TestServices extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "Stop".equals(intent.getAction())) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
