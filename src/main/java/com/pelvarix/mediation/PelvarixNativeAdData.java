/*
 * Wraps a loaded Vpon native ad in Google's UnifiedNativeAdMapper and gives it an impression
 * tracker from construction, so getImpressionTracker returns null only if a caller sets null.
 */
package com.pelvarix.mediation;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.vpon.ads.VponNativeAd;

/**
 * A loaded Vpon native ad, handed to the mediation SDK, with the tracker that counts its
 * impressions.
 */
public class PelvarixNativeAdData extends UnifiedNativeAdMapper {
    public final VponNativeAd nativeAd;
    private ImpressionTracker impressionTracker;

    public PelvarixNativeAdData(VponNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // The first tracker has a null adapter and this object as its ad data;
        // setImpressionTracker can swap in one that carries an adapter.
        this.impressionTracker = new ImpressionTracker(null, this);
    }

    public ImpressionTracker getImpressionTracker() {
        return impressionTracker;
    }

    public void setImpressionTracker(ImpressionTracker impressionTracker) {
        this.impressionTracker = impressionTracker;
    }
}
