/*
 * Stand-in for Google Mobile Ads (not served; an ad service is not rebuilt): the mediation types an
 * ad network adapter implements.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;

public interface CustomEventNative extends MediationAdapter {
    void requestNativeAd(Context context, CustomEventNativeListener listener, String serverParameter,
            NativeMediationAdRequest mediationAdRequest, Bundle customEventExtras);
}
