/*
 * Stores each loaded native ad on the given news page fragment's nativeAd field, replacing any ad
 * stored there before.
 */
package app.ui;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdListener implements NativeAd.OnNativeAdLoadedListener {
    public final TrafficNewsFragment.NewsPageFragment holder;

    public NativeAdListener(TrafficNewsFragment.NewsPageFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        holder.nativeAd = nativeAd;
    }
}
