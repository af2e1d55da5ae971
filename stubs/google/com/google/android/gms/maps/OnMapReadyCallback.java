/*
 * Stand-in for the Google Maps SDK (play-services-maps), which no registry here serves and which
 * renders maps. It keeps what the app hands it (markers, circles, camera moves) and draws nothing.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
