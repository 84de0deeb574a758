/*
 * Stand-in for the fused location provider (play-services-location, not served; a location is a
 * device): hands on to android.location.LocationManager, the GPS provider first.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval = 3600000;

    /**
     * The priority is dropped; this stub keeps only the interval.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
