/*
 * Stand-in for Google Mobile Ads (not served; an ad service is not rebuilt): the mediation types an
 * ad network adapter implements.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public interface MediationBannerAdapter extends MediationAdapter {
    void requestBannerAd(Context context, MediationBannerListener listener, Bundle serverParameters, AdSize adSize,
            MediationAdRequest mediationAdRequest, Bundle mediationExtras);

    View getBannerView();
}
