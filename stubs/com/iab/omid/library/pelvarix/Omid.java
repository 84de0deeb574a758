/*
 * Stand-in for the IAB Open Measurement SDK that the ad SDK embeds (not served; a measurement
 * service is not rebuilt): sessions keep their state and the events they are told of.
 */
package com.iab.omid.library.pelvarix;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
