/*
 * Stand-in for Google Mobile Ads (not served; an ad service is not rebuilt): the mediation types an
 * ad network adapter implements.
 */
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

public interface CustomEventNativeListener {
    void onAdLoaded(UnifiedNativeAdMapper mapper);

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
