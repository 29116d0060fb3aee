package com.google.android.gms.maps.model;

/** Stand-in for Google Play services' MarkerOptions: where a marker goes and its title. */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        return title + " " + position;
    }
}
