/*
 * Stand-in for the IAB Open Measurement SDK that the ad SDK embeds (not served; a measurement
 * service is not rebuilt): sessions keep their state and the events they are told of.
 */
package com.iab.omid.library.pelvarix.adsession.media;

import com.iab.omid.library.pelvarix.adsession.AdSession;

public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        if (session == null) throw new IllegalArgumentException("AdSession is null");
        if (!session.configuration.isNativeMediaEventsOwner()) throw new IllegalStateException("Cannot create MediaEvents for JavaScript AdSession");
        if (session.started) throw new IllegalStateException("AdSession is started");
        if (session.finished) throw new IllegalStateException("AdSession is finished");
        if (session.mediaEvents != null) throw new IllegalStateException("MediaEvents already exists for AdSession");
        return session.mediaEvents = new MediaEvents(session);
    }

    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0) throw new IllegalArgumentException("Invalid Media duration");
        if (mediaPlayerVolume < 0 || mediaPlayerVolume > 1) throw new IllegalArgumentException("Invalid Media volume");
        // Each event here goes to the session's publish method as a line of text, with any
        // arguments written after its name; the OM SDK instead sends media events as JSON to the
        // measurement script in the ad's web view.
        session.publish("start duration=" + duration + " volume=" + mediaPlayerVolume);
    }

    public void firstQuartile() {
        session.publish("firstQuartile");
    }

    public void midpoint() {
        session.publish("midpoint");
    }

    public void thirdQuartile() {
        session.publish("thirdQuartile");
    }

    public void complete() {
        session.publish("complete");
    }

    public void pause() {
        session.publish("pause");
    }

    public void resume() {
        session.publish("resume");
    }

    public void bufferStart() {
        session.publish("bufferStart");
    }

    public void bufferFinish() {
        session.publish("bufferFinish");
    }

    public void volumeChange(float mediaPlayerVolume) {
        if (mediaPlayerVolume < 0 || mediaPlayerVolume > 1) throw new IllegalArgumentException("Invalid Media volume");
        session.publish("volumeChange volume=" + mediaPlayerVolume);
    }

    public void playerStateChange(PlayerState playerState) {
        if (playerState == null) throw new IllegalArgumentException("PlayerState is null");
        session.publish("playerStateChange " + playerState);
    }

    public void adUserInteraction(InteractionType interactionType) {
        if (interactionType == null) throw new IllegalArgumentException("InteractionType is null");
        session.publish("adUserInteraction " + interactionType);
    }
}
