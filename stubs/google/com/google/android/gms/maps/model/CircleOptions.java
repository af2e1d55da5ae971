/*
 * Stand-in for the Google Maps SDK (play-services-maps), which no registry here serves and which
 * renders maps. It keeps what the app hands it (markers, circles, camera moves) and draws nothing.
 */
package com.google.android.gms.maps.model;

/** Colours are taken and dropped: nothing is drawn. */
public final class CircleOptions {
    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }
}
