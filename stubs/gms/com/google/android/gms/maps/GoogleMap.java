package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap. It draws no map: it keeps the markers it is given
 * and the camera it is moved to, and its MapView shows them as text.
 */
public class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(MapView view) {
        this.view = view;
        view.myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stand-in has no location layer of its own to move to, so a click the
                // listener does not take leaves the camera where it is.
                if (myLocationButtonClickListener != null)
                    myLocationButtonClickListener.onMyLocationButtonClick();
            }
        });
    }

    public void setMyLocationEnabled(boolean enabled) {
        view.myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("camera: " + camera);
        for (Marker marker : markers)
            text.append("\nmarker: ").append(marker);
        view.mapText.setText(text);
    }
}
