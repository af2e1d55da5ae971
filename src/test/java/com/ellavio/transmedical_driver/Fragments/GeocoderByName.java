package com.ellavio.transmedical_driver.Fragments;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for place names, which Robolectric's own shadow leaves out. It notes
 * whether a lookup ever ran on the main thread.
 */
@Implements(Geocoder.class)
public class GeocoderByName {
    static final Map<String, Address> places = new HashMap<>();
    static volatile boolean onMainThread;

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        onMainThread |= Looper.myLooper() == Looper.getMainLooper();
        Address address = places.get(locationName);
        return address == null ? Collections.emptyList() : Collections.singletonList(address);
    }
}
