/*
 * Stand-in for the IAB Open Measurement SDK that the ad SDK embeds (not served; a measurement
 * service is not rebuilt): sessions keep their state and the events they are told of.
 */
package com.iab.omid.library.pelvarix.adsession;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        if (session.finished) throw new IllegalStateException("AdSession is finished");
        // A second AdEvents for the same session is allowed here; the OM SDK throws an
        // IllegalStateException for it.
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        if (!session.configuration.isNativeImpressionOwner()) throw new IllegalStateException("Impression event is not expected from the Native Impression Owner");
        session.publish("impression");
    }
}
