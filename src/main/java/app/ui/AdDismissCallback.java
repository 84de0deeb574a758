/*
 * Clears the owning camera fragment's interstitial ad reference when the user closes the
 * full-screen ad, so the fragment holds no ad object afterward.
 */
package app.ui;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdDismissCallback extends FullScreenContentCallback {
        public final CctvFragment owner;

        public AdDismissCallback(CctvFragment owner) {
            super();
            this.owner = owner;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            this.owner.interstitialAd = null;
        }
    }
