/*
 * Adds each loaded native ad to the news page's list, and sets the page's adsLoaded flag once its
 * AdLoader is no longer loading.
 */
package app.ui;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdCallback implements NativeAd.OnNativeAdLoadedListener {
    public final TrafficNewsFragment.NewsPageFragment f;

    public NativeAdCallback(TrafficNewsFragment.NewsPageFragment fragment) {
        f = fragment;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        f.nativeAds.add(nativeAd);
        if (!f.adLoader.isLoading()) {
            f.adsLoaded = true;
        }
    }
}
