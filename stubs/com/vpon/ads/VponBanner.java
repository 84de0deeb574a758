/*
 * Stand-in for the Vpon ad SDK (not served; an ad service is not rebuilt): no ad ever fills, a load
 * ends in NO_FILL on the main thread.
 */
package com.vpon.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class VponBanner extends FrameLayout {
    private VponAdListener listener;

    public VponBanner(Context context, String licenseKey, VponAdSize adSize) {
        // The license key and size are ignored, and nothing is requested or drawn.
        super(context);
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(VponAdRequest request) {
        VponAdListener.noFill(listener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
