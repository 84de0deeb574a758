/*
 * Clears the home fragment's interstitial reference once that ad is dismissed, so the fragment no
 * longer holds it.
 */
package app.ui;

import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialDismissCallback extends FullScreenContentCallback {
    public final HomeFragment owner;

    public InterstitialDismissCallback(HomeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        owner.interstitialAd = null;
    }
}
