/*
 * Checks under Robolectric that the running App hands out the same Tracker each time and that
 * sendScreenView records a hit for the named screen.
 */
package com.lorrinor.ezetc;

import static org.junit.Assert.*;


import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void theAppStartsAndSendsScreenViewsToOneTracker() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.sendScreenView("Home");
        Tracker tracker = app.getTracker();
        assertSame(tracker, app.getTracker());
        // The last recorded hit is the one just sent, and its "&cd" entry holds the screen name.
        assertEquals("Home", tracker.hits.get(tracker.hits.size() - 1).get("&cd"));
    }
}
