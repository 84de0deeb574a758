/*
 * Stand-in for Google Maps (not served; a renderer): a plain map that keeps the markers, camera and
 * listeners the code sets, so the code's own map logic runs.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
