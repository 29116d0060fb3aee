package com.google.android.gms.maps;

/** Stand-in for Google Play services' OnMapReadyCallback: hears when a MapView's map is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
