package com.ellavio.transmedical_driver.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.ellavio.transmedical_driver.DriverAppTestBase;
import com.ellavio.transmedical_driver.Receiver.GpsLocationReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationServiceTest extends DriverAppTestBase {

    @Test
    public void currentLocationFollowsTheDevice() {
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        assertEquals(40.7128, LocationService.current_location.getLatitude(), 1e-9);

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location(40.7306, -73.9352));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(40.7306, LocationService.current_location.getLatitude(), 1e-9);
        assertEquals(-73.9352, LocationService.current_location.getLongitude(), 1e-9);
    }

    @Test
    public void gpsComingBackOnRestartsTrackingOfTheSignedInDriver() throws Exception {
        storeDriver();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Intent providersChanged = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        new GpsLocationReceiver().onReceive(app, providersChanged);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new GpsLocationReceiver().onReceive(app, providersChanged);
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
