package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' fused location provider. It fuses the device's own
 * LocationManager providers: the newest known location of any of them, and updates from each.
 */
public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = client.getLocationManager();
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime()))
                newest = location;
        }
        return newest;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = client.getLocationManager();
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        // The passive provider repeats what the others report.
        for (String provider : manager.getProviders(true)) {
            if (!provider.equals(LocationManager.PASSIVE_PROVIDER))
                manager.requestLocationUpdates(provider, request.fastestInterval, 0, forward, Looper.getMainLooper());
        }
        client.addLocationListener(forward);
    }
}
