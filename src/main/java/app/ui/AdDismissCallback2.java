/*
 * Clears the held GasPriceFragment's interstitialAd field when the full-screen ad is dismissed;
 * the fragment is fixed at construction.
 */
package app.ui;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdDismissCallback2 extends FullScreenContentCallback {

    public final GasPriceFragment adHolder;

    public AdDismissCallback2(GasPriceFragment holder) {
        adHolder = holder;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        adHolder.interstitialAd = null;
    }
}
