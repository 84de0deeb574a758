/*
 * Declares the callbacks a video player reports to a measurement session: start with duration and
 * volume, quartile marks, pause and resume, buffering, volume changes, player state and user
 * interactions. The nested ViewRegistrar registers the ad view and the views over it and starts,
 * finishes and fires the impression of the session.
 */
package pelvarix;

import android.view.View;

import com.iab.omid.library.pelvarix.adsession.media.InteractionType;
import com.iab.omid.library.pelvarix.adsession.media.PlayerState;
import com.vpon.pojo.VponObstructView;

import java.util.List;

/**
 * Told of a video ad's playback, for its measurement session.
 */
public interface PlaybackListener {
    void onMediaStart(float duration, float deviceVolume);

    void onResume();

    void onBufferStart();

    void onBufferFinish();

    void onPause();

    void onComplete();

    void onFirstQuartile();

    void onMidpoint();

    void onThirdQuartile();

    void onInteraction(InteractionType interactionType);

    /**
     * Device volume comes as a long here but as a float in onMediaStart, so implementations
     * convert between the two.
     */
    void onVolumeChange(long deviceVolume);

    void onPlayerStateChange(PlayerState playerState);

    /**
     * Gives an ad's view, and the views over it, to its measurement session, and runs the session.
     */
    interface ViewRegistrar {
        void registerAdView(View adView);

        void setObstructViews(List<VponObstructView> obstructViews);

        boolean isStarted();

        void clearObstructViews();

        void startSession();

        void finishSession();

        void fireImpression();
    }
}
