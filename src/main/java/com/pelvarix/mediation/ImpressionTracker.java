/*
 * Pairs a native ad's data with the adapter that loaded it and keeps a list of views shown for it;
 * clear() only empties that list and leaves the adapter and ad data in place.
 */
package com.pelvarix.mediation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the views a native ad is shown in, for the adapter that loaded it.
 */
public class ImpressionTracker {
    public final PelvarixAdapter adapter;
    public final PelvarixNativeAdData adData;
    public final List<View> trackedViews = new ArrayList<>();

    public ImpressionTracker(PelvarixAdapter adapter, PelvarixNativeAdData adData) {
        this.adapter = adapter;
        this.adData = adData;
    }

    /** Stops watching every view. */
    public void clear() {
        trackedViews.clear();
    }
}
