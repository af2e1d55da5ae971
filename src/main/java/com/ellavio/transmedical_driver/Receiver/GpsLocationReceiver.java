/*
 * Restarts location tracking when GPS is switched back on. On a providers-changed broadcast it
 * starts LocationService only if the GPS provider is enabled and UserDataSingleton reports a
 * signed-in driver.
 */
package com.ellavio.transmedical_driver.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.ellavio.transmedical_driver.Services.LocationService;
import com.ellavio.transmedical_driver.SingletonClasses.UserDataSingleton;

/** Starts LocationService again when GPS comes back on for a signed-in driver. */
public class GpsLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The same broadcast also arrives when GPS is switched off or another provider
            // changes, so the GPS state is read here rather than assumed from the event.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && UserDataSingleton.getInstance(context).isLoggedIn) {
                context.startService(new Intent(context, LocationService.class));
            }
        }
    }
}
