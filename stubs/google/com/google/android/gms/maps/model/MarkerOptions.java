/*
 * Stand-in for the Google Maps SDK (play-services-maps), which no registry here serves and which
 * renders maps. It keeps what the app hands it (markers, circles, camera moves) and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
