/*
 * Robolectric tests that drive an AbsOmController through its omHelper and assert on the events
 * its ad session records or on what the helper builds. The first test interleaves impressions, a
 * media call and the session's start and finish, then compares the whole event list at once. The
 * second checks that a native session comes back null and how many verification resources are
 * built from one vendor.
 */
package pelvarix;

import static org.junit.Assert.*;

import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.pelvarix.adsession.AdSession;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbsOmControllerTest {
    @Test
    public void aWebAdsSessionFiresOneImpressionWhileRunning() {
        // The empty braces declare an anonymous subclass with no overrides.
        AbsOmController controller = new AbsOmController(RuntimeEnvironment.getApplication(), false) {
        };
        WebView page = new WebView(RuntimeEnvironment.getApplication());
        // Keeps the session object so its events list can be read after all the controller's
        // calls.
        AdSession session = controller.omHelper.createWebViewAdSession(page, false);
        controller.registerAdView(page);
        controller.fireImpression();
        controller.startSession();
        controller.fireImpression();
        controller.fireImpression();
        controller.onMediaStart(30f, 1f);
        controller.finishSession();
        controller.fireImpression();
        // nothing before the start, one impression, no media events for a web ad, nothing after the end
        assertEquals(Arrays.asList("sessionStart", "impression", "sessionFinish"), session.events);
    }

    @Test
    public void aNativeAdWithoutTheServiceScriptGetsNoSession() {
        AbsOmController controller = new AbsOmController(RuntimeEnvironment.getApplication(), true) {
        };
        VerificationResource vendor = new VerificationResource("vendor", "{}", Collections.singletonList("https://verify.example/v.js"));
        assertNull(controller.omHelper.createNativeAdSession(Collections.singletonList(vendor), true));
        // a malformed address is skipped, the vendor's other one kept
        assertEquals(1, controller.omHelper.createVerificationResources(Collections.singletonList(
                new VerificationResource("vendor", "{}", Arrays.asList("not a url", "https://verify.example/v.js")))).size());
    }
}
