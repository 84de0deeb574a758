/*
 * Stand-in for the fused location provider (play-services-location, not served; a location is a
 * device): hands on to android.location.LocationManager, the GPS provider first.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
