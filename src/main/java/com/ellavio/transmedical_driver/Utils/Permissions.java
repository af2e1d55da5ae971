/*
 * Wraps runtime-permission checks and requests for location and camera. The request methods only
 * open the system dialog. The user's answer reaches the activity's onRequestPermissionsResult with
 * the request codes defined here, which tell location and camera apart.
 */
package com.ellavio.transmedical_driver.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Runtime permission checks and requests for location and camera. */
public class Permissions {

    public static final int LOCATION_PERMISSIONS_REQUEST = 101;
    public static final int CAMERA_PERMISSIONS_REQUEST = 102;

    /**
     * Only fine location is checked. The request below asks for fine and coarse together, so
     * granting fine is what makes this return true.
     */
    public static boolean hasLocationPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void getLocationPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
    }

    public static boolean hasCameraPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void getCameraPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST);
    }
}
