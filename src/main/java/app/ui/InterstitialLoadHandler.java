/*
 * Receives the result of an interstitial ad load. On success it stores the ad in the owning
 * EtcManagerFragment and attaches that fragment's adCallback for full-screen events. On failure it
 * does nothing, so interstitialAd keeps whatever it held before.
 */
package app.ui;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialLoadHandler extends InterstitialAdLoadCallback {
    public final EtcManagerFragment owner;

    public InterstitialLoadHandler(EtcManagerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        owner.interstitialAd = interstitialAd;
        owner.interstitialAd.setFullScreenContentCallback(owner.adCallback);
    }
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {

    }
}
