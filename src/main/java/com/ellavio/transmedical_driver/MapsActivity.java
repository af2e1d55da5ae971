/*
 * Shows a map centred on the device location held in the static field
 * LocationService.current_location, which must already be set when the map becomes ready. onCreate
 * loads the layout and asks the map fragment for its map asynchronously. onMapReady then waits for
 * the map view's first global layout before drawing a 500 metre circle and a marker and moving the
 * camera, because a bounds-based camera update needs a view that already has a size.
 */
package com.ellavio.transmedical_driver;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ellavio.transmedical_driver.Services.LocationService;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);
        findViewById(R.id.distance_time_lay).setVisibility(View.GONE);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // This activity is the callback, so onMapReady runs once the map is available.
        mapFragment.getMapAsync(this);
    }
      
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field so the layout listener below can draw on the map after onMapReady has
        // returned.
        mMap = googleMap;
        // Mark the current location and move the camera there
        final LatLng mylocationn = new LatLng(LocationService.current_location.getLatitude(), LocationService.current_location.getLongitude());

        final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // If the observer is no longer alive, no listener is added and nothing is drawn.
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    // Set the boundaries of the map

                    LatLngBounds bounds = new LatLngBounds.Builder().include(mylocationn).build();

                    // The listener removes itself on its first call, so the circle and marker are
                    // added only once; older platform versions use the differently named method.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // The radius is in metres, so the circle covers 500 m around the location.
                    mMap.addCircle(new CircleOptions()
                            .center(new LatLng(mylocationn.latitude, mylocationn.longitude))
                            .radius(500).strokeColor(getResources().getColor(R.color.colorAccent))
                            .fillColor(getResources().getColor(R.color.map_circle_bg))).setCenter(mylocationn);
                    mMap.addMarker(new MarkerOptions().position(mylocationn).title("Current Location"));
                    // The bounds hold one point, with 10 px padding; the following animateCamera
                    // then settles the view at zoom 15 on that same point.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(mylocationn.latitude, mylocationn.longitude), 15));
                }
            });
        }
    }
}
