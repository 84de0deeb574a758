/*
 * Stand-in for Google Mobile Ads (not served; an ad service is not rebuilt): the mediation types an
 * ad network adapter implements.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public interface MediationInterstitialAdapter extends MediationAdapter {
    void requestInterstitialAd(Context context, MediationInterstitialListener listener, Bundle serverParameters,
            MediationAdRequest mediationAdRequest, Bundle mediationExtras);

    void showInterstitial();
}
