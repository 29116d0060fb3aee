package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Play services' MapView. It draws no map tiles: its map's markers and camera
 * show as text, with the my-location button below them.
 */
public class MapView extends LinearLayout {
    final TextView mapText;
    final Button myLocationButton;
    private final GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mapText = new TextView(context);
        addView(mapText);
        myLocationButton = new Button(context);
        myLocationButton.setText("My location");
        myLocationButton.setVisibility(View.GONE);
        addView(myLocationButton);
        map = new GoogleMap(this);
    }

    /** The map is handed over on the main thread once the caller's current work is done. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    // The stand-in keeps no tiles or camera state of its own, so the lifecycle calls a MapView's
    // host must pass on have nothing to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
