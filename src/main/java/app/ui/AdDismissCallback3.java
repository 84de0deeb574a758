/*
 * Clears the home fragment's interstitial ad field when the full-screen ad is dismissed, so the
 * fragment holds no ad afterwards.
 */
package app.ui;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdDismissCallback3 extends FullScreenContentCallback{
    public final HomeFragment owner;

    public AdDismissCallback3(HomeFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onAdDismissedFullScreenContent() {
        owner.interstitialAd = null;
    }
}
