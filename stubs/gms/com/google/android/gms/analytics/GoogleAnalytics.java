package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Play services' GoogleAnalytics: hands out trackers. */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** The configuration resource holds nothing the stand-in's tracker needs. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
