/*
 * Stand-in for the Vpon ad SDK (not served; an ad service is not rebuilt): no ad ever fills, a load
 * ends in NO_FILL on the main thread.
 */
package com.vpon.ads;

public abstract class VponAdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    /** How every load ends here: no fill, told on the main thread. */
    static void noFill(VponAdListener listener) {
        if (listener != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(
                    () -> listener.onAdFailedToLoad(VponAdRequest.VponErrorCode.NO_FILL.getErrorCode()));
        }
    }
}
