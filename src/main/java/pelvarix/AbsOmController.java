package pelvarix;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.vpon.ads.VponAdRequest;
import com.vpon.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Bridges player callbacks and ad lifecycle calls to one measurement session. Every playback
 * callback is dropped once finished is set or while no media events exist.
 */
public abstract class AbsOmController implements PlaybackListener, PlaybackListener.ViewRegistrar {
    private static final String LOG_TAG = "AbsOmController";
    private static final String PARTNER_NAME = "ExamplePartner";
    private static final String PARTNER_VERSION = "v5.3.0";
    public static final Pattern alphanumericPattern = Pattern.compile("^[a-zA-Z0-9 ]+$");
    public boolean video = false;
    public c.h.a.a.a.d.b_2 adSession = null;
    public c.h.a.a.a.d.c_2 adSessionConfig;
    public c.h.a.a.a.d.m.b_2 mediaEvents = null;
    public boolean finished = false;
    public boolean disposed = false;
    public boolean started = false;
    public boolean adViewRegistered = false;
    public List<VponObstructView> obstructViews;
    public c.h.a.a.a.d.a adEvents = null;
    public boolean impressionFired = false;
    public OmHelper omHelper;


    public AbsOmController(Context context, boolean video) {
        this.omHelper = new OmHelper(context);
        this.video = video;
    }

    public static c.h.a.a.a.d.c_2 getAdSessionConfiguration(AbsOmController controller) {
        return controller.adSessionConfig;
    }

    public static List<VponObstructView> getObstructViews(AbsOmController controller) {
        return controller.obstructViews;
    }

    public static Pattern getAlphanumericPattern() {
        return alphanumericPattern;
    }

    public static c.h.a.a.a.d.c_2 setAdSessionConfiguration(AbsOmController controller, c.h.a.a.a.d.c_2 adSessionConfig) {
        controller.adSessionConfig = adSessionConfig;
        return adSessionConfig;
    }

    public static c.h.a.a.a.d.g_2 mapPurpose(AbsOmController controller, VponAdRequest.FriendlyObstructionPurpose purpose) {
        return controller.toObstructionPurpose(purpose);
    }

    @Override
    public void onMediaStart(float duration, float deviceVolume) {
        if (!finished && mediaEvents != null) {
            // Only checked for a running controller with media events; a bad duration after finish
            // is ignored silently.
            if (duration <= 0.0F) {
                throw new IllegalArgumentException("Invalid Media duration");
            }
            // The player volume goes to mediaEvents and to the mediaPlayerVolume key; the
            // deviceVolume key is read from the shared volume handler instead.
            mediaEvents.a(deviceVolume);
            c.g.a.b.a.l(mediaEvents.a);
            JSONObject object = new JSONObject();
            c.h.a.a.a.h.a.d(object, "duration", duration);
            c.h.a.a.a.h.a.d(object, "mediaPlayerVolume", deviceVolume);
            c.h.a.a.a.h.a.d(object, "deviceVolume", c.h.a.a.a.e.g_2.a().a);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "start", object);
        }
    }

    @Override
    public void onResume() {
        if (!finished && mediaEvents != null) {
            c.g.a.b.a.l(mediaEvents.a);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "resume", null);
        }
    }

    @Override
    public void onBufferStart() {
        if (!finished && mediaEvents != null) {
            c.g.a.b.a.l(mediaEvents.a);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "bufferStart", null);
        }
    }

    @Override
    public void onBufferFinish() {
        if (!finished && mediaEvents != null) {
            c.g.a.b.a.l(mediaEvents.a);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "bufferFinish", null);
        }
    }

    @Override
    public void onPause() {
        if (!finished && mediaEvents != null) {
            c.g.a.b.a.l(mediaEvents.a);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "pause", null);
        }
    }

    @Override
    public void onComplete() {
        if (!finished && mediaEvents != null) {
            c.g.a.b.a.l(mediaEvents.a);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "complete", null);
        }
    }

    @Override
    public void onFirstQuartile() {
        if (!finished && mediaEvents != null) {
            c.g.a.b.a.l(mediaEvents.a);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "firstQuartile", null);
        }
    }

    @Override
    public void onMidpoint() {
        if (!finished && mediaEvents != null) {
            c.g.a.b.a.l(mediaEvents.a);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "midpoint", null);
        }
    }

    @Override
    public void onThirdQuartile() {
        if (!finished && mediaEvents != null) {
            c.g.a.b.a.l(mediaEvents.a);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "thirdQuartile", null);
        }
    }

    @Override
    public void onInteraction(c.h.a.a.a.d.m.a interactionType) {
        if (!finished && mediaEvents != null) {
            c.g.a.b.a.a(interactionType, "InteractionType is null");
            c.g.a.b.a.l(mediaEvents.a);
            JSONObject object = new JSONObject();
            c.h.a.a.a.h.a.d(object, "interactionType", interactionType);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "adUserInteraction", object);
        }
    }

    @Override
    public void onVolumeChange(long deviceVolume) {
        if (!finished && mediaEvents != null) {
            // Widened from long without clamping; 1 becomes 1.0f.
            float volume = deviceVolume;
            mediaEvents.a(volume);
            c.g.a.b.a.l(mediaEvents.a);
            JSONObject object = new JSONObject();
            c.h.a.a.a.h.a.d(object, "mediaPlayerVolume", volume);
            c.h.a.a.a.h.a.d(object, "deviceVolume", c.h.a.a.a.e.g_2.a().a);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "volumeChange", object);
        }
    }

    @Override
    public void onPlayerStateChange(c.h.a.a.a.d.m.c_2 playerState) {
        if (!finished && mediaEvents != null) {
            c.g.a.b.a.a(playerState, "PlayerState is null");
            c.g.a.b.a.l(mediaEvents.a);
            JSONObject object = new JSONObject();
            c.h.a.a.a.h.a.d(object, "state", playerState);
            c.h.a.a.a.e.f_2.a.a(mediaEvents.a.e.f(), "playerStateChange", object);
        }
    }

    @Override
    public void registerAdView(View adView) {
        Logger.info(LOG_TAG, "adView is null ? " + (adView == null));
        // only register once on each adView
        if (!adViewRegistered && adSession != null) {
            Logger.info("OPEN-MEASUREMENT", "adSession(" + ((c.h.a.a.a.d.l_2)adSession).h + ").registerAdView");
            c.h.a.a.a.d.l_2 nativeSession = (c.h.a.a.a.d.l_2)adSession;
            if (!nativeSession.g) {
                c.g.a.b.a.a(adView, "AdView is null");
                // Only a different view resets the publisher's timestamp and state; re-registering
                // the current view changes nothing.
                if (nativeSession.e() != adView) {
                    nativeSession.d = new c.h.a.a.a.i.a(adView);
                    c.h.a.a.a.j.a publisher = nativeSession.e;
                    publisher.e = System.nanoTime();
                    publisher.d = c.h.a.a.a.j.a.a_2.AD_STATE_IDLE;
                    // detach the view from any other session still holding it
                    Collection<c.h.a.a.a.d.l_2> sessions = c.h.a.a.a.e.a.c.a();
                    if (sessions != null && !sessions.isEmpty()) {
                        for (c.h.a.a.a.d.l_2 session : sessions) {
                            if (session != nativeSession && session.e() == adView) {
                                session.d.clear();
                            }
                        }
                    }
                }
            }
            // Set even when nothing was attached, such as when the session's g flag is set or the
            // view is already current, so later calls never retry.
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
            c.h.a.a.a.d.i_2 nativeOwner = c.h.a.a.a.d.i_2.NATIVE;
            if (nativeOwner == adSessionConfig.b) {
                c.h.a.a.a.d.l_2 nativeSession = (c.h.a.a.a.d.l_2)adSession;
                c.g.a.b.a.a(adSession, "AdSession is null");
                if (nativeOwner != nativeSession.b.b) {
                    throw new IllegalStateException("Cannot create MediaEvents for JavaScript AdSession");
                }
                if (nativeSession.f) {
                    throw new IllegalStateException("AdSession is started");
                }
                if (nativeSession.g) {
                    throw new IllegalStateException("AdSession is finished");
                }
                // A second start on the same session throws here or above, so startSession must
                // run once per session. Media events exist only when the configuration's b is
                // NATIVE; otherwise every playback callback is a no-op.
                c.h.a.a.a.j.a publisher = nativeSession.e;
                if (publisher.c_4 != null) {
                    throw new IllegalStateException("MediaEvents already exists for AdSession");
                }
                mediaEvents = publisher.c_4 = new c.h.a.a.a.d.m.b_2(nativeSession);
            }
            if (Looper.getMainLooper() == Looper.myLooper()) {
                adSession.d();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AbsOmController.this.adSession.d();
                    }
                });
            }
            // started becomes true as soon as the start is posted, before d() has run on the main
            // thread.
            Logger.info("OPEN-MEASUREMENT",  "adSession(" + ((c.h.a.a.a.d.l_2)adSession).h + ").start !!");
            finished = false;
            started = true;
        }
    }

    @Override
    public void finishSession() {
        Logger.info(LOG_TAG, "adSession is null ? " + (adSession == null));
        if (adSession != null) {
            Logger.info("OPEN-MEASUREMENT", "adSession(" + ((c.h.a.a.a.d.l_2)adSession).h + ").finish invoked!!");
            if (Looper.getMainLooper() == Looper.myLooper()) {
                this.adSession.c();
                this.adSession = null;
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked because an earlier finish may already have released and
                        // cleared the session before this task runs.
                        if (adSession != null) {
                            adSession.c();
                            adSession = null;
                        }
                    }
                });
            }
            // finished is set at once even when the release is posted to the main thread, so
            // playback callbacks stop immediately while adSession stays non-null until the posted
            // task runs.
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
        if (!(started && !finished && adSession != null && adSessionConfig != null && c.h.a.a.a.d.i_2.NATIVE == adSessionConfig.a_4)) {
            return;
        }

        // If creating the event object throws, adEvents stays null and the next call tries again.
        if (this.adEvents == null) {
            try {
                this.adEvents = c.h.a.a.a.d.a.a(this.adSession);
            } catch(IllegalArgumentException|IllegalStateException e) {
                return;
            }
        }

        if (!impressionFired) {
            Logger.info("OPEN-MEASUREMENT",  "adSession(" + ((c.h.a.a.a.d.l_2)adSession).h + ").impressionOccurred !!!");
            if (Looper.getMainLooper() == Looper.myLooper()) {
                try {
                    this.adEvents.b();
                } catch(IllegalStateException e) {

                }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adEvents.b();
                        } catch(IllegalStateException e) {

                        }
                    }
                });
            }
            impressionFired = true;
        } else {
            Logger.info(LOG_TAG,  "adSession(" + ((c.h.a.a.a.d.l_2)adSession).h + ") impression fired !!!");
        }

    }

    public final c.h.a.a.a.d.g_2 toObstructionPurpose(VponAdRequest.FriendlyObstructionPurpose friendlyObstructionPurpose) {
        // Any purpose not listed maps to OTHER; a null purpose throws NullPointerException from
        // the switch.
        switch (friendlyObstructionPurpose) {
            case VIDEO_CONTROLS:
                return c.h.a.a.a.d.g_2.VIDEO_CONTROLS;
            case CLOSE_AD:
                return c.h.a.a.a.d.g_2.CLOSE_AD;
            case NOT_VISIBLE:
                return c.h.a.a.a.d.g_2.NOT_VISIBLE;
            default:
                return c.h.a.a.a.d.g_2.OTHER;
        }
    }

    public class OmHelper {
        /**
         * Weak, so the context must still be reachable when initOmSdk or loadServiceJs runs; after
         * collection get() returns null and those calls fail.
         */
        public WeakReference<Context> contextRef;

        public OmHelper(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        public final void initOmSdk() {
            Context applicationContext = contextRef.get().getApplicationContext();
            c.h.a.a.a.f_2 sdk = c.h.a.a.a.a.a;
            Context appContext = applicationContext.getApplicationContext();
            c.g.a.b.a.a(appContext, "Application Context cannot be null");
            // The flag is set before setup, so the body runs once per process no matter how many
            // controllers call it.
            if (!sdk.a) {
                sdk.a = true;
                c.h.a.a.a.e.g_2 volumeHandler = c.h.a.a.a.e.g_2.a();
                c.h.a.a.a.b.a settings = new c.h.a.a.a.b.a();
                // Binds to the calling thread's Looper, so the first call must come from a thread
                // that has one.
                Handler handler = new Handler();
                volumeHandler.d = new c.h.a.a.a.b.d_2(handler, appContext, settings, volumeHandler);
                c.h.a.a.a.e.b_2 lifecycleCallbacks = c.h.a.a.a.e.b_2.d;
                if (appContext instanceof Application) {
                    ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
                }
                c.h.a.a.a.h.a.c_4 = appContext.getResources().getDisplayMetrics().density;
                c.h.a.a.a.h.a.a = (WindowManager) appContext.getSystemService("window");
                c.h.a.a.a.e.d_2.b.a = appContext.getApplicationContext();
            }
        }

        public final c.h.a.a.a.d.j_2 createPartner() {
            c.g.a.b.a.b(PARTNER_NAME, "Name is null or empty");
            c.g.a.b.a.b(PARTNER_VERSION, "Version is null or empty");
            return new c.h.a.a.a.d.j_2(PARTNER_NAME, PARTNER_VERSION);
        }

        public final String loadServiceJs() {
            Logger.info("OmHelper", "getServiceJs invoked!!");
            return new OmSdkJsProvider(contextRef.get()).getScript();
        }

        public final List<c.h.a.a.a.d.k_2> createVerificationResources(List<VerificationResource> vfList) {
            List<c.h.a.a.a.d.k_2> resources = new ArrayList<>();
            // vfList must not be null. A malformed URL is logged and skipped; the other URLs of
            // the same resource are still added. Two resources with three URLs, one malformed,
            // give two entries.
            for(VerificationResource vf: vfList) {
                String vendorKey = vf.getVendorKey();
                String verificationParams = vf.getVerificationParameters();
                for (String apiFramework: vf.getResourceUrls()) {
                    try {
                        URL vendorURL = new URL(apiFramework);
                        c.g.a.b.a.b(vendorKey, "VendorKey is null or empty");
                        c.g.a.b.a.a(vendorURL, "ResourceURL is null");
                        c.g.a.b.a.b(verificationParams, "VerificationParameters is null or empty");
                        c.h.a.a.a.d.k_2 resource = new c.h.a.a.a.d.k_2(vendorKey, vendorURL, verificationParams);
                        resources.add(resource);
                    } catch (MalformedURLException e) {
                        Logger.error("OmHelper", e.getMessage(), e);
                    }
                }
            }
            // An empty result becomes null, which createNativeAdSession treats as a reason to give
            // up.
            return (resources.size() != 0)?resources:null;
        }

        public c.h.a.a.a.d.b_2 createNativeAdSession(List<VerificationResource> vfList, boolean video) {
            this.initOmSdk();
            c.h.a.a.a.d.i_2 impressionOwner = c.h.a.a.a.d.i_2.NATIVE;
            // Video events are owned natively only for video ads; display ads pass no owner.
            c.h.a.a.a.d.i_2 videoEventsOwner = video?c.h.a.a.a.d.i_2.NATIVE: null;
            Logger.info("OmHelper", "videoEventsOwner is null ? " + (videoEventsOwner == null));
            adSessionConfig = c.h.a.a.a.d.c_2.a(
                    video?c.h.a.a.a.d.f_2.VIDEO: c.h.a.a.a.d.f_2.NATIVE_DISPLAY,
                    c.h.a.a.a.d.h_2.UNSPECIFIED,
                    impressionOwner,
                    videoEventsOwner,
                    video?false:false);

            c.h.a.a.a.d.j_2 partner = createPartner();
            String omidJs = loadServiceJs();
            Logger.debug("OmHelper", "omidJs : " + omidJs);
            List<c.h.a.a.a.d.k_2> resources = createVerificationResources(vfList);
            // adSessionConfig has already been replaced even when this returns null, while
            // adSession keeps its old value.
            if (resources == null || omidJs == null) {
                return null;
            }

            c.g.a.b.a.a(partner, "Partner is null");
            c.g.a.b.a.a(omidJs, "OM SDK JS script content is null");
            c.g.a.b.a.a(resources, "VerificationScriptResources is null");
            c.h.a.a.a.d.d_2 context = new c.h.a.a.a.d.d_2(partner, null, omidJs, resources, null, null, c.h.a.a.a.d.e_2.NATIVE);

            adSession = c.h.a.a.a.d.b_2.b(adSessionConfig, context);
            if (getObstructViews(AbsOmController.this) != null) {
                for (VponObstructView view : getObstructViews(AbsOmController.this)) {
                    // A description failing the check is sent as null rather than dropping the
                    // view. "Close button" is kept; "Close-button" and an empty string are not,
                    // since the pattern needs at least one letter, digit or space.
                    String description = ((view.getDescription() == null) ||
                                           (view.getDescription().length() > 50) ||
                                           !getAlphanumericPattern().matcher(view.getDescription()).matches()) ? null : view.getDescription();
                    adSession.a(view.getObstructView(), mapPurpose(AbsOmController.this, view.getPurpose()), description);
                }
            }
            return adSession;
        }

        public c.h.a.a.a.d.b_2 createWebViewAdSession(WebView webView, boolean useJsBridge) {
            Logger.info("OmHelper", "getWebViewAdSession invoked!!");
            Logger.info("OmHelper", "webView is null ? " + (webView == null));
            if (webView == null) {
                return null;
            }

            this.initOmSdk();

            // Without the bridge, impressions are native and there are no video events; with it,
            // both belong to JavaScript and the creative type is left to the page.
            c.h.a.a.a.d.i_2 impressionOwner = !useJsBridge?c.h.a.a.a.d.i_2.NATIVE: c.h.a.a.a.d.i_2.JAVASCRIPT;
            c.h.a.a.a.d.i_2 videoEventsOwner = !useJsBridge?c.h.a.a.a.d.i_2.NONE: c.h.a.a.a.d.i_2.JAVASCRIPT;

            adSessionConfig = c.h.a.a.a.d.c_2.a(
                    useJsBridge?c.h.a.a.a.d.f_2.DEFINED_BY_JAVASCRIPT: c.h.a.a.a.d.f_2.HTML_DISPLAY,
                    c.h.a.a.a.d.h_2.UNSPECIFIED,
                    impressionOwner,
                    videoEventsOwner,
                    false);

            c.h.a.a.a.d.j_2 partner = createPartner();
            c.g.a.b.a.a(partner, "Partner is null");
            c.g.a.b.a.a(webView, "WebView is null");
            // Unlike the native path, no script or verification resources are passed; the web view
            // supplies them.
            c.h.a.a.a.d.d_2 context = new c.h.a.a.a.d.d_2(partner, webView, null, null, null, null, c.h.a.a.a.d.e_2.HTML);

            adSession = c.h.a.a.a.d.b_2.b(adSessionConfig, context);
            if (getObstructViews(AbsOmController.this) != null) {
                for (VponObstructView view : getObstructViews(AbsOmController.this)) {
                    // descriptions longer than 50 characters or with characters other than letters, digits and spaces are dropped
                    String description = ((view.getDescription() == null) ||
                            (view.getDescription().length() > 50) ||
                            !getAlphanumericPattern().matcher(view.getDescription()).matches()) ? null : view.getDescription();
                    adSession.a(view.getObstructView(), mapPurpose(AbsOmController.this, view.getPurpose()), description);
                }
            }
            return adSession;
        }
    }
}
