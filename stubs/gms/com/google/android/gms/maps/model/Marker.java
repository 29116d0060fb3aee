package com.google.android.gms.maps.model;

/** Stand-in for Google Play services' Marker: a marker placed on a map. */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return options.toString();
    }
}
