/*
 * Stand-in for Google Mobile Ads (not served; an ad service is not rebuilt): a request for an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
