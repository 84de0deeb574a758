/*
 * Stand-in for the Vpon ad SDK (not served; an ad service is not rebuilt): no ad ever fills, a load
 * ends in NO_FILL on the main thread.
 */
package com.vpon.ads;

import android.content.Context;

public class VponInterstitialAd {
    private VponAdListener listener;

    public VponInterstitialAd(Context context, String licenseKey) {
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(VponAdRequest request) {
        VponAdListener.noFill(listener);
    }

    /** Never: no ad fills. */
    public boolean isReady() {
        return false;
    }

    /**
     * Empty, since no interstitial ever loads here; the SDK's show displays a loaded one.
     */
    public void show() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
