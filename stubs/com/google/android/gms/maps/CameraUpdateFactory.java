/*
 * Stand-in for Google Maps (not served; a renderer): a plain map that keeps the markers, camera and
 * listeners the code sets, so the code's own map logic runs.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom), 0);
    }

    /** Centres the bounds, at the largest zoom that shows them whole (the stand-in map's scale). */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Padding is ignored, unlike the real map, which insets the bounds by it; for example, a
        // 0.04-degree span gives zoom 15 - log2(2) = 14.
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = span <= 0 ? 15f : (float) (15 - Math.log(span / 2 / 0.01) / Math.log(2));
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), zoom), 0);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, 0);
    }
}
