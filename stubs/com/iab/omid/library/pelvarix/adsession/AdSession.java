/*
 * Stand-in for the IAB Open Measurement SDK that the ad SDK embeds (not served; a measurement
 * service is not rebuilt): sessions keep their state and the events they are told of.
 */
package com.iab.omid.library.pelvarix.adsession;

import android.view.View;

import com.iab.omid.library.pelvarix.Omid;
import com.iab.omid.library.pelvarix.adsession.media.MediaEvents;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public final List<View> friendlyObstructions = new ArrayList<>();
    /** The events the session was told of, in order. */
    public final List<String> events = new ArrayList<>();
    public WeakReference<View> adView = new WeakReference<>(null);
    public boolean started;
    public boolean finished;
    public MediaEvents mediaEvents;
    private final String id = UUID.randomUUID().toString();

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) throw new IllegalStateException("Method called before OM SDK activation");
        if (configuration == null || context == null) throw new IllegalArgumentException("AdSessionConfiguration or AdSessionContext is null");
        return new AdSession(configuration, context);
    }

    public String getAdSessionId() {
        return id;
    }

    public void registerAdView(View view) {
        if (finished) return;
        if (view == null) throw new IllegalArgumentException("AdView is null");
        adView = new WeakReference<>(view);
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        // The purpose and reason are ignored, and a null view is stored; the OM SDK rejects a null
        // obstruction and checks the detailed reason.
        if (!finished && !friendlyObstructions.contains(view)) friendlyObstructions.add(view);
    }

    public void start() {
        if (!started) {
            started = true;
            events.add("sessionStart");
        }
    }

    public void finish() {
        if (!finished) {
            finished = true;
            adView.clear();
            friendlyObstructions.clear();
            events.add("sessionFinish");
        }
    }

    /** Records an event of a started, unfinished session. */
    public void publish(String event) {
        if (!started) throw new IllegalStateException("AdSession is not started");
        if (finished) throw new IllegalStateException("AdSession is finished");
        events.add(event);
    }
}
