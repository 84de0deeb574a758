/*
 * Stand-in for the Vpon ad SDK (not served; an ad service is not rebuilt): no ad ever fills, a load
 * ends in NO_FILL on the main thread.
 */
package com.vpon.ads;

import android.content.Context;

public class VponNativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdData data);
    }

    /** A loaded native ad's content. */
    public static class NativeAdData {
        public String title;
        public String body;
        public String socialContent;
        public String callToAction;
        public Image coverImage;
        public Image icon;
        public Rating rating;

        public static class Image {
            public String url;
            public int width;
            public int height;

            public String getUrl() {
                return url;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }

        public static class Rating {
            public double scale;
            public double value;

            public double getScale() {
                return scale;
            }

            public double getValue() {
                return value;
            }
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getSocialContent() {
            return socialContent;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public Image getCoverImage() {
            return coverImage;
        }

        public Image getIcon() {
            return icon;
        }

        public Rating getRating() {
            return rating;
        }
    }

    private VponAdListener listener;
    public OnNativeAdLoadedListener loadedListener;

    public VponNativeAd(Context context, String licenseKey) {
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is kept but never called, as every load ends in no fill; the SDK calls it with
     * the ad's content once an ad loads.
     */
    public VponNativeAd withNativeAdLoadedListener(OnNativeAdLoadedListener listener) {
        loadedListener = listener;
        return this;
    }

    public void loadAd(VponAdRequest request) {
        VponAdListener.noFill(listener);
    }

    public void destroy() {
        listener = null;
        loadedListener = null;
    }
}
