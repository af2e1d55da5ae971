/*
 * Stand-in for the Google Maps SDK (play-services-maps), which no registry here serves and which
 * renders maps. It keeps what the app hands it (markers, circles, camera moves) and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: its target, and its zoom, or null where the move keeps the current zoom. */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
