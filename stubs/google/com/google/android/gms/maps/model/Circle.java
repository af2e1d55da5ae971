/*
 * Stand-in for the Google Maps SDK (play-services-maps), which no registry here serves and which
 * renders maps. It keeps what the app hands it (markers, circles, camera moves) and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
