/*
 * Stand-in for the fused location provider (play-services-location, not served; a location is a
 * device): hands on to android.location.LocationManager, the GPS provider first.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
