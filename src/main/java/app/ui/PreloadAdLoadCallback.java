/*
 * Stores a newly loaded interstitial ad on the gas-price fragment and attaches the fragment's
 * adCallback to it. A failed load does nothing, so owner.interstitialAd keeps whatever value it
 * had.
 */
package app.ui;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class PreloadAdLoadCallback extends InterstitialAdLoadCallback {
    public final GasPriceFragment owner;

    public PreloadAdLoadCallback(GasPriceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        owner.interstitialAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(owner.adCallback);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // no-op
    }
}
