package com.ellavio.transmedical_driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellavio.transmedical_driver.Services.LocationService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapsActivityTest extends DriverAppTestBase {

    @Test
    public void theCurrentPositionIsMarkedWithA500MetreCircle() {
        LocationService.current_location = location(40.7306, -73.9352);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, map[0].getMarkers().size());
        assertEquals("Current Location", map[0].getMarkers().get(0).getTitle());
        assertEquals(40.7306, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(1, map[0].getCircles().size());
        assertEquals(500, map[0].getCircles().get(0).getRadius(), 0);
        assertEquals(-73.9352, map[0].getCircles().get(0).getCenter().longitude, 1e-9);
        assertEquals(40.7306, map[0].getCameraTarget().latitude, 1e-9);
        assertEquals(15, map[0].getCameraZoom(), 0);
    }
}
