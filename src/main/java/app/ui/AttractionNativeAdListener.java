/*
 * Adds each native ad the loader delivers to the owning fragment's nativeAds list and raises its
 * adsLoaded flag.
 */
package app.ui;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Every loaded ad is kept. adsLoaded is set once the loader reports that no load is still
 * running.
 */
public class AttractionNativeAdListener implements NativeAd.OnNativeAdLoadedListener {
    public final AttractionFragment owner;

    public AttractionNativeAdListener(AttractionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        owner.nativeAds.add(nativeAd);
        // Checked on each delivery, so the flag goes up on the first ad that arrives after the
        // loader has stopped loading; earlier ads are still kept.
        if (!owner.adLoader.isLoading()) {
            owner.adsLoaded = true;
        }
    }
}
