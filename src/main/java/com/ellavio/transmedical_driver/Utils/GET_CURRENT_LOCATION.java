package com.ellavio.transmedical_driver.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's current position: the last fix of the GPS provider, else of the network provider.
 * Both coordinates stay 0 when neither has one.
 */
public class GET_CURRENT_LOCATION {

    private double latitude;
    private double longitude;

    @SuppressLint("MissingPermission")
    public GET_CURRENT_LOCATION(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
