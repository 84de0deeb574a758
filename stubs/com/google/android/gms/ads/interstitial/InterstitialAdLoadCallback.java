/* Stand-in for Google Mobile Ads (not served; an ad service is not rebuilt): no ad ever fills. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
