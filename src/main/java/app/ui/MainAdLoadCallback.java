/*
 * Stores a newly loaded interstitial ad on the home fragment and attaches the fragment's
 * full-screen callback to it. A failed load does nothing, so owner.interstitialAd keeps whatever
 * value it had.
 */
package app.ui;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MainAdLoadCallback extends InterstitialAdLoadCallback {
    public final HomeFragment owner;

    public MainAdLoadCallback(HomeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        owner.interstitialAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(owner.fullScreenCallback);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // no-op
    }
}
