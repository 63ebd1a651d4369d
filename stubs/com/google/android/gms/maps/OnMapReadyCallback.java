// Stand-in for Google Maps' OnMapReadyCallback: how an activity gets the map of a MapView.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
