/*
 * Tracks the GPS position while started and publishes the latest fix in the static
 * current_location. The first start that has location permission seeds current_location with the
 * last known fix and registers for GPS updates. Later starts only return START_STICKY, and
 * onDestroy unregisters the listener.
 */
package com.ellavio.transmedical_driver.Services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.ellavio.transmedical_driver.Utils.Permissions;

/**
 * Follows the device's location while started and keeps the latest fix in current_location, which
 * MapsActivity shows.
 */
public class LocationService extends Service implements LocationListener {

    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    /**
     * Stays null until a first fix arrives or a last known fix is found, so readers must handle
     * null.
     */
    public static Location current_location;

    private LocationManager manager;

    @Override
    @SuppressLint("MissingPermission")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The manager check means repeated startService calls, from the main screen and from
        // GpsLocationReceiver, register the listener only once. Without permission nothing is
        // registered, and a later start tries again.
        if (manager == null && Permissions.hasLocationPermissions(this)) {
            manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                current_location = last;
            }
            // Updates are asked for at most about every 10 s (10000 ms), and only after a move of
            // at least 10 m.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
        }
        // START_STICKY asks the system to recreate the service after it is killed. It is then
        // started again with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (manager != null) {
            manager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        current_location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
