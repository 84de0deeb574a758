/*
 * Wraps one Omid ad session for a single ad and drives it through its life. The inner helper
 * activates the SDK and builds a configuration and a session, either native (with the service
 * script and verification scripts) or for a WebView, and attaches the stored obstruction views.
 * The controller then registers the ad view, starts the session, forwards playback callbacks to
 * media events, fires a single impression, and finishes. The helper and controller share
 * adSession, adSessionConfig and the state flags, so obstruction views must be set before a
 * session is built, and startSession must run before fireImpression. Session start, impression and
 * finish run on the main thread, and are posted through a Handler when called from another thread.
 */
package pelvarix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.pelvarix.Omid;
import com.iab.omid.library.pelvarix.adsession.AdEvents;
import com.iab.omid.library.pelvarix.adsession.AdSession;
import com.iab.omid.library.pelvarix.adsession.AdSessionConfiguration;
import com.iab.omid.library.pelvarix.adsession.AdSessionContext;
import com.iab.omid.library.pelvarix.adsession.CreativeType;
import com.iab.omid.library.pelvarix.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.pelvarix.adsession.ImpressionType;
import com.iab.omid.library.pelvarix.adsession.Owner;
import com.iab.omid.library.pelvarix.adsession.Partner;
import com.iab.omid.library.pelvarix.adsession.VerificationScriptResource;
import com.iab.omid.library.pelvarix.adsession.media.InteractionType;
import com.iab.omid.library.pelvarix.adsession.media.MediaEvents;
import com.iab.omid.library.pelvarix.adsession.media.PlayerState;
import com.vpon.ads.VponAdRequest;
import com.vpon.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AbsOmController implements PlaybackListener, PlaybackListener.ViewRegistrar {
    private static final String LOG_TAG = "AbsOmController";
    private static final String PARTNER_NAME = "ExamplePartner";
    private static final String PARTNER_VERSION = "v5.3.0";
    /**
     * Matches a whole string made only of ASCII letters, digits and spaces; obstruction
     * descriptions that fail it are sent to the SDK as null.
     */
    public static final Pattern alphanumericPattern = Pattern.compile("^[a-zA-Z0-9 ]+$");
    public boolean video = false;
    public AdSession adSession = null;
    public AdSessionConfiguration adSessionConfig;
    public MediaEvents mediaEvents = null;
    /**
     * Set by finishSession as soon as finishing is requested and cleared again by startSession;
     * while true, every playback callback and impression does nothing.
     */
    public boolean finished = false;
    public boolean disposed = false;
    /**
     * Becomes true only in startSession, and fireImpression requires it, so an impression before
     * the session is started is dropped.
     */
    public boolean started = false;
    public boolean adViewRegistered = false;
    public List<VponObstructView> obstructViews;
    public AdEvents adEvents = null;
    /**
     * Set once the impression call has been made or posted, so later fireImpression calls only
     * log.
     */
    public boolean impressionFired = false;
    public OmHelper omHelper;


    /**
     * The helper keeps only a weak reference to the context, so the caller must keep it alive
     * until the session is built.
     */
    public AbsOmController(Context context, boolean video) {
        this.omHelper = new OmHelper(context);
        this.video = video;
    }

    /**
     * These static accessors let the inner helper read and write the controller's fields and call
     * its mapping.
     */
    public static AdSessionConfiguration getAdSessionConfiguration(AbsOmController controller) {
        return controller.adSessionConfig;
    }

    public static List<VponObstructView> getObstructViews(AbsOmController controller) {
        return controller.obstructViews;
    }

    public static Pattern getAlphanumericPattern() {
        return alphanumericPattern;
    }

    public static AdSessionConfiguration setAdSessionConfiguration(AbsOmController controller, AdSessionConfiguration adSessionConfig) {
        controller.adSessionConfig = adSessionConfig;
        return adSessionConfig;
    }

    public static FriendlyObstructionPurpose mapPurpose(AbsOmController controller, VponAdRequest.FriendlyObstructionPurpose purpose) {
        return controller.toObstructionPurpose(purpose);
    }

    @Override
    public void onMediaStart(float duration, float deviceVolume) {
        // Each playback callback follows this guard: it is a no-op until startSession has created
        // media events, and again once finishSession sets finished.
        if (!finished && mediaEvents != null) {
            // The duration is checked only for a live session with media events, so a duration of
            // 0 throws IllegalArgumentException there, but is silently ignored after finishing or
            // for a non-video session.
            if (duration <= 0.0F) {
                throw new IllegalArgumentException("Invalid Media duration");
            }
            mediaEvents.start(duration, deviceVolume);
        }
    }

    @Override
    public void onResume() {
        if (!finished && mediaEvents != null) {
            mediaEvents.resume();
        }
    }

    @Override
    public void onBufferStart() {
        if (!finished && mediaEvents != null) {
            mediaEvents.bufferStart();
        }
    }

    @Override
    public void onBufferFinish() {
        if (!finished && mediaEvents != null) {
            mediaEvents.bufferFinish();
        }
    }

    @Override
    public void onPause() {
        if (!finished && mediaEvents != null) {
            mediaEvents.pause();
        }
    }

    @Override
    public void onComplete() {
        if (!finished && mediaEvents != null) {
            mediaEvents.complete();
        }
    }

    @Override
    public void onFirstQuartile() {
        if (!finished && mediaEvents != null) {
            mediaEvents.firstQuartile();
        }
    }

    @Override
    public void onMidpoint() {
        if (!finished && mediaEvents != null) {
            mediaEvents.midpoint();
        }
    }

    @Override
    public void onThirdQuartile() {
        if (!finished && mediaEvents != null) {
            mediaEvents.thirdQuartile();
        }
    }

    @Override
    public void onInteraction(InteractionType interactionType) {
        if (!finished && mediaEvents != null) {
            mediaEvents.adUserInteraction(interactionType);
        }
    }

    @Override
    public void onVolumeChange(long deviceVolume) {
        if (!finished && mediaEvents != null) {
            // The long is widened to float and passed as it is, with no scaling: a device volume
            // of 5 reaches the SDK as 5.0f.
            float volume = deviceVolume;
            mediaEvents.volumeChange(volume);
        }
    }

    @Override
    public void onPlayerStateChange(PlayerState playerState) {
        if (!finished && mediaEvents != null) {
            mediaEvents.playerStateChange(playerState);
        }
    }

    @Override
    public void registerAdView(View adView) {
        Logger.info(LOG_TAG, "adView is null ? " + (adView == null));
        // only register once on each adView
        if (!adViewRegistered && adSession != null) {
            Logger.info("OPEN-MEASUREMENT", "adSession(" + adSession.getAdSessionId() + ").registerAdView");
            // The session ignores a view given after it finished, and a view already registered.
            adSession.registerAdView(adView);
            // Set even when nothing was attached, such as when the session has finished, so later
            // calls never retry.
            adViewRegistered = true;
        }
    }

    @Override
    public void setObstructViews(List<VponObstructView> obstructViews) {
        this.obstructViews = obstructViews;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void clearObstructViews() {
        if (obstructViews != null)
            obstructViews.clear();
    }

    @Override
    public void startSession() {
        if (adSession != null && !finished) {
            // Both session builders assign adSessionConfig before adSession, so the configuration
            // is non-null whenever adSession is.
            if (adSessionConfig.isNativeMediaEventsOwner()) {
                // A second start on the same session throws here, so startSession must run once
                // per session. Media events exist only when the configuration's media events owner
                // is NATIVE; otherwise every playback callback is a no-op.
                mediaEvents = MediaEvents.createMediaEvents(adSession);
            }
            // The session is started directly on the main thread; from any other thread the start
            // is posted, and the runnable checks adSession again because finishSession may have
            // cleared it in the meantime.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                adSession.start();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (AbsOmController.this.adSession != null) {
                            AbsOmController.this.adSession.start();
                        }
                    }
                });
            }
            // started becomes true as soon as the start is posted, before start() has run on the
            // main thread.
            Logger.info("OPEN-MEASUREMENT",  "adSession(" + adSession.getAdSessionId() + ").start !!");
            // Clearing finished here re-enables the playback callbacks for the newly started
            // session.
            finished = false;
            started = true;
        }
    }

    @Override
    public void finishSession() {
        Logger.info(LOG_TAG, "adSession is null ? " + (adSession == null));
        // With no session, nothing happens and finished stays as it was.
        if (adSession != null) {
            Logger.info("OPEN-MEASUREMENT", "adSession(" + adSession.getAdSessionId() + ").finish invoked!!");
            // On the main thread the session is finished and cleared at once; otherwise adSession
            // stays non-null until the posted runnable runs, and the runnable's null check stops a
            // second call in that gap from finishing it twice.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                this.adSession.finish();
                this.adSession = null;
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (adSession != null) {
                            adSession.finish();
                            adSession = null;
                        }
                    }
                });
            }
            // Set right away, before a posted finish has run, so media callbacks and impressions
            // stop at once.
            finished = true;
        }
    }

    @Override
    public void fireImpression() {
        if (this.adSession == null) {
            Logger.info(LOG_TAG, "adSession null, impression not fired");
            return;
        }

        if (this.adSessionConfig == null) {
            Logger.info(LOG_TAG, "adSessionConfiguration null, impression not fired");
            return;
        }

        // only a running session whose impression owner is native sends the impression
        if (!(started && !finished && adSession != null && adSessionConfig != null && adSessionConfig.isNativeImpressionOwner())) {
            return;
        }

        // AdEvents is created lazily and cached; when creation throws, the method returns without
        // setting impressionFired, so a later call tries again.
        if (this.adEvents == null) {
            try {
                this.adEvents = AdEvents.createAdEvents(this.adSession);
            } catch(IllegalArgumentException|IllegalStateException e) {
                return;
            }
        }

        if (!impressionFired) {
            Logger.info("OPEN-MEASUREMENT",  "adSession(" + adSession.getAdSessionId() + ").impressionOccurred !!!");
            // On the main thread the impression is tried at once, and is posted once more only if
            // the SDK rejects it with IllegalStateException; a second failure in the posted retry
            // is swallowed.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                try {
                    this.adEvents.impressionOccurred();
                } catch(IllegalStateException e) {
                    // the session start may still be queued on the main thread; run after it
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adEvents.impressionOccurred();
                            } catch(IllegalStateException ignored) {

                            }
                        }
                    });
                }
            } else {
                // From other threads the impression is always posted, so it runs after any start
                // that startSession posted earlier.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adEvents.impressionOccurred();
                        } catch(IllegalStateException e) {

                        }
                    }
                });
            }
            // Set as soon as the call is made or queued, so a posted call that later fails is not
            // retried.
            impressionFired = true;
        } else {
            Logger.info(LOG_TAG,  "adSession(" + adSession.getAdSessionId() + ") impression fired !!!");
        }

    }

    /**
     * Values other than the three named ones become OTHER, so CLOSE_AD maps to CLOSE_AD and any
     * unlisted purpose maps to OTHER; a null purpose throws NullPointerException from the enum
     * switch.
     */
    public final FriendlyObstructionPurpose toObstructionPurpose(VponAdRequest.FriendlyObstructionPurpose friendlyObstructionPurpose) {
        switch (friendlyObstructionPurpose) {
            case VIDEO_CONTROLS:
                return FriendlyObstructionPurpose.VIDEO_CONTROLS;
            case CLOSE_AD:
                return FriendlyObstructionPurpose.CLOSE_AD;
            case NOT_VISIBLE:
                return FriendlyObstructionPurpose.NOT_VISIBLE;
            default:
                return FriendlyObstructionPurpose.OTHER;
        }
    }

    /**
     * Non-static inner class: each builder writes the outer controller's adSessionConfig and
     * adSession, which startSession and fireImpression then read.
     */
    public class OmHelper {
        public WeakReference<Context> contextRef;

        public OmHelper(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * The context must still be reachable here, because get() is dereferenced without a null
         * check.
         */
        public final void initOmSdk() {
            // Activation is idempotent, so the setup runs once per process no matter how many
            // controllers call it.
            Omid.activate(contextRef.get().getApplicationContext());
        }

        public final Partner createPartner() {
            return Partner.createPartner(PARTNER_NAME, PARTNER_VERSION);
        }

        /**
         * A null script from the provider makes createNativeAdSession return null.
         */
        public final String loadServiceJs() {
            Logger.info("OmHelper", "getServiceJs invoked!!");
            return new OmSdkJsProvider(contextRef.get()).getScript();
        }

        /**
         * Each URL of each resource becomes one script resource sharing that resource's vendor key
         * and parameters. With two resources holding two URLs and one URL, where one URL is
         * malformed, the result has two entries; the malformed one is logged and skipped. An empty
         * result is returned as null, and vfList must not be null.
         */
        public final List<VerificationScriptResource> createVerificationResources(List<VerificationResource> vfList) {
            List<VerificationScriptResource> resources = new ArrayList<>();
            for(VerificationResource vf: vfList) {
                String vendorKey = vf.getVendorKey();
                String verificationParams = vf.getVerificationParameters();
                for (String apiFramework: vf.getResourceUrls()) {
                    try {
                        URL vendorURL = new URL(apiFramework);
                        VerificationScriptResource resource = VerificationScriptResource.createVerificationScriptResourceWithParameters(
                                vendorKey, vendorURL, verificationParams);
                        resources.add(resource);
                    } catch (MalformedURLException e) {
                        Logger.error("OmHelper", e.getMessage(), e);
                    }
                }
            }
            return (resources.size() != 0)?resources:null;
        }

        public AdSession createNativeAdSession(List<VerificationResource> vfList, boolean video) {
            // The configuration below is stored on the controller before the null checks, so even
            // when this method returns null, adSessionConfig has been replaced while adSession
            // keeps its previous value.
            this.initOmSdk();
            Owner impressionOwner = Owner.NATIVE;
            // Only video gets a NATIVE media events owner; null means no media events, so
            // startSession creates MediaEvents only for video sessions.
            Owner videoEventsOwner = video?Owner.NATIVE: null;
            Logger.info("OmHelper", "videoEventsOwner is null ? " + (videoEventsOwner == null));
            adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(
                    video?CreativeType.VIDEO: CreativeType.NATIVE_DISPLAY,
                    ImpressionType.UNSPECIFIED,
                    impressionOwner,
                    videoEventsOwner,
                    video?false:false);

            Partner partner = createPartner();
            String omidJs = loadServiceJs();
            Logger.debug("OmHelper", "omidJs : " + omidJs);
            List<VerificationScriptResource> resources = createVerificationResources(vfList);
            // Without verification scripts or the service script no session is built, and the
            // caller gets null.
            if (resources == null || omidJs == null) {
                return null;
            }

            // The native context carries the partner, service script and verification scripts,
            // with no content URL or custom reference data.
            AdSessionContext context = AdSessionContext.createNativeAdSessionContext(partner, omidJs, resources, null, null);

            adSession = AdSession.createAdSession(adSessionConfig, context);
            if (getObstructViews(AbsOmController.this) != null) {
                for (VponObstructView view : getObstructViews(AbsOmController.this)) {
                    // A null description, one longer than 50 characters, or one with a character
                    // outside the pattern is sent as null: "Close button" is kept, "Close-button"
                    // is not.
                    String description = ((view.getDescription() == null) ||
                                           (view.getDescription().length() > 50) ||
                                           !getAlphanumericPattern().matcher(view.getDescription()).matches()) ? null : view.getDescription();
                    adSession.addFriendlyObstruction(view.getObstructView(), mapPurpose(AbsOmController.this, view.getPurpose()), description);
                }
            }
            return adSession;
        }

        /**
         * A null WebView returns null before the SDK is activated or the configuration is changed.
         */
        public AdSession createWebViewAdSession(WebView webView, boolean useJsBridge) {
            Logger.info("OmHelper", "getWebViewAdSession invoked!!");
            Logger.info("OmHelper", "webView is null ? " + (webView == null));
            if (webView == null) {
                return null;
            }

            this.initOmSdk();

            // With the JS bridge, the page script owns impressions and media events, so
            // fireImpression returns early and startSession creates no MediaEvents; without it the
            // native side owns impressions and no one owns media events.
            Owner impressionOwner = !useJsBridge?Owner.NATIVE: Owner.JAVASCRIPT;
            Owner videoEventsOwner = !useJsBridge?Owner.NONE: Owner.JAVASCRIPT;

            adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(
                    useJsBridge?CreativeType.DEFINED_BY_JAVASCRIPT: CreativeType.HTML_DISPLAY,
                    ImpressionType.UNSPECIFIED,
                    impressionOwner,
                    videoEventsOwner,
                    false);

            Partner partner = createPartner();

            // The HTML context binds the session to the WebView and carries no verification
            // scripts, content URL or custom reference data.
            AdSessionContext context = AdSessionContext.createHtmlAdSessionContext(partner, webView, null, null);

            // The new session replaces the controller's adSession field, and obstructions are
            // attached only after it has been created.
            adSession = AdSession.createAdSession(adSessionConfig, context);
            if (getObstructViews(AbsOmController.this) != null) {
                for (VponObstructView view : getObstructViews(AbsOmController.this)) {
                    // descriptions longer than 50 characters or with characters other than letters, digits and spaces are dropped
                    String description = ((view.getDescription() == null) ||
                            (view.getDescription().length() > 50) ||
                            !getAlphanumericPattern().matcher(view.getDescription()).matches()) ? null : view.getDescription();
                    adSession.addFriendlyObstruction(view.getObstructView(), mapPurpose(AbsOmController.this, view.getPurpose()), description);
                }
            }
            return adSession;
        }
    }
}
