/*
 * Stand-in for Google Maps (not served; a renderer): a plain map that keeps the markers, camera and
 * listeners the code sets, so the code's own map logic runs.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
