package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest: how often updates are wanted. The stand-in's
 * fused provider asks every device provider at the fastest interval, so that is all it keeps.
 */
public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long fastestInterval;

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }
}
