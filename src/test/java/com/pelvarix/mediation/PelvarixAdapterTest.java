/*
 * Tests PelvarixAdapter as a Google Mobile Ads mediation banner adapter. It also tests how
 * WrapperUtil turns Vpon listener calls into PelvarixAdListener calls. Every listener in the file
 * appends a short word per callback to told, and each test ends by comparing told with the exact
 * sequence expected. The banner test idles the main looper so the asynchronous load result reaches
 * the listener before the check.
 */
package com.pelvarix.mediation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.pelvarix.ads.PelvarixAd;
import com.pelvarix.ads.PelvarixAdListener;
import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.ads.WrapperUtil;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PelvarixAdapterTest {
    private final List<String> told = new ArrayList<>();

    /**
     * Records each banner callback. Failures carry the AdRequest error code.
     */
    private final MediationBannerListener banner = new MediationBannerListener() {
        public void onAdLoaded(MediationBannerAdapter adapter) { told.add("loaded"); }
        public void onAdFailedToLoad(MediationBannerAdapter adapter, int errorCode) { told.add("failed " + errorCode); }
        public void onAdOpened(MediationBannerAdapter adapter) { told.add("opened"); }
        public void onAdClosed(MediationBannerAdapter adapter) { told.add("closed"); }
        public void onAdLeftApplication(MediationBannerAdapter adapter) { told.add("left"); }
    };

    /**
     * A minimal request carrying only one keyword, with no birthday, location or child-directed
     * flag.
     */
    private final MediationAdRequest request = new MediationAdRequest() {
        public Date getBirthday() { return null; }
        public Set<String> getKeywords() { return Collections.singleton("travel"); }
        public Location getLocation() { return null; }
        public int taggedForChildDirectedTreatment() { return 0; }
    };

    @Test
    public void aBannerRequestIsServedByVponAndItsNoFillPassedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PelvarixAdapter adapter = new PelvarixAdapter();
        Bundle server = new Bundle();
        // pubid is the key that carries the ad unit id.
        server.putString("pubid", "8a80854b0000");
        adapter.requestBannerAd(activity, banner, server, AdSize.MEDIUM_RECTANGLE, request, null);
        // The banner view exists as soon as the request is made, before any ad arrives.
        assertNotNull(adapter.getBannerView());
        shadowOf(Looper.getMainLooper()).idle();
        // The load result is posted to the main looper and arrives as a single no-fill failure.
        assertEquals(Collections.singletonList("failed " + AdRequest.ERROR_CODE_NO_FILL), told);

        // without an ad unit id, or without an activity, the request is refused at once
        told.clear();
        // An empty server bundle has no pubid.
        new PelvarixAdapter().requestBannerAd(activity, banner, new Bundle(), AdSize.BANNER, request, null);
        // The application context is not an Activity.
        new PelvarixAdapter().requestBannerAd(RuntimeEnvironment.getApplication(), banner, server, AdSize.BANNER, request, null);
        assertEquals(List.of("failed " + AdRequest.ERROR_CODE_INVALID_REQUEST, "failed " + AdRequest.ERROR_CODE_INVALID_REQUEST), told);
    }

    @Test
    public void vponErrorCodesReachTheListenerAsItsOwn() {
        PelvarixAdListener listener = new PelvarixAdListener() {
            public void onPelvarixReceiveAd(PelvarixAd ad) { told.add("received"); }
            public void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode code) { told.add(code.name()); }
            public void onPelvarixPresentScreen(PelvarixAd ad) { told.add("present"); }
            public void onPelvarixDismissScreen(PelvarixAd ad) { told.add("dismiss"); }
            public void onPelvarixLeaveApplication(PelvarixAd ad) { told.add("leave"); }
        };
        VponAdListener wrapped = WrapperUtil.wrapAdListener(null, listener);
        // Every Vpon error code is fed in declaration order as its int, and 99 matches none of
        // them.
        for (VponAdRequest.VponErrorCode code : VponAdRequest.VponErrorCode.values()) wrapped.onAdFailedToLoad(code.getErrorCode());
        wrapped.onAdFailedToLoad(99);
        // Known codes keep their names, and the unknown 99 falls back to NO_FILL.
        assertEquals(List.of("INTERNAL_ERROR", "INVALID_REQUEST", "NETWORK_ERROR", "NO_FILL", "EXCEED_ENDURANCE", "NO_FILL"), told);
    }
}
