/*
 * Carries a native ad's text, cover image, icon and rating in public fields that setters fill, one
 * setter per piece. The image and icon setters write a URL together with its pixel width and
 * height, so a call never updates an address without its size.
 */
package com.pelvarix.ads;

/**
 * A native ad's content, filled in when it loads.
 */
public class PelvarixNativeAd implements PelvarixAd {
    public String title;
    public String body;
    public String socialContent;
    public String callToAction;
    public String coverImageUrl;
    /**
     * Width and height stay 0 until setCoverImage runs; nothing checks them, so zero or negative
     * sizes are kept as given.
     */
    public int coverImageWidth;
    public int coverImageHeight;
    public String iconUrl;
    public int iconWidth;
    public int iconHeight;
    public double ratingScale;
    public double ratingValue;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSocialContent(String socialContent) {
        this.socialContent = socialContent;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setCoverImage(String url, int width, int height) {
        coverImageUrl = url;
        coverImageWidth = width;
        coverImageHeight = height;
    }

    public void setIcon(String url, int width, int height) {
        iconUrl = url;
        iconWidth = width;
        iconHeight = height;
    }

    /**
     * Scale and value are stored as given, with no check that the value lies within the scale.
     */
    public void setRating(double scale, double value) {
        ratingScale = scale;
        ratingValue = value;
    }
}
