/*
 * Stand-in for Firebase Analytics (not served): keeps the events logged on this device and sends
 * nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    public final List<String> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Only the event name is kept; the params are dropped.
        events.add(name);
    }

    public void setUserId(String id) {
    }

    public void setUserProperty(String name, String value) {
    }
}
