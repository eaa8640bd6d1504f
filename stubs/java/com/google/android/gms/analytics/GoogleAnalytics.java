/*
 * Stand-in for Google Play services' analytics GoogleAnalytics: Play services is a program on the
 * device that no machine here has, so this only hands out stand-in Trackers.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The configuration resource is not read: the stand-in tracker needs no settings.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
