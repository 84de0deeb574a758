package app.ui;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdDismissCallback2 extends FullScreenContentCallback {

    public final AdPreloader adHolder;

    public AdDismissCallback2(AdPreloader holder) {
        adHolder = holder;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // An interstitial shows once, so the dismissed instance is dropped.
        adHolder.interstitialAd = null;
    }
}
