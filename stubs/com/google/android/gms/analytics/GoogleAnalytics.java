/*
 * Stand-in for play-services-analytics (its dependency set is not served): trackers keep what is
 * sent to them on this device and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * configResId is ignored; the real SDK reads tracker settings from that resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
