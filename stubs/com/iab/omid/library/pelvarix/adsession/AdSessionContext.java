/*
 * Stand-in for the IAB Open Measurement SDK that the ad SDK embeds (not served; a measurement
 * service is not rebuilt): sessions keep their state and the events they are told of.
 */
package com.iab.omid.library.pelvarix.adsession;

import android.webkit.WebView;

import java.util.List;

public final class AdSessionContext {
    public final Partner partner;
    public final WebView webView;
    public final String omidJsScript;
    public final List<VerificationScriptResource> verificationScriptResources;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScript, List<VerificationScriptResource> resources) {
        if (partner == null) throw new IllegalArgumentException("Partner is null");
        this.partner = partner;
        this.webView = webView;
        this.omidJsScript = omidJsScript;
        this.verificationScriptResources = resources;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        if (omidJsScriptContent == null) throw new IllegalArgumentException("OM SDK JS script content is null");
        if (verificationScriptResources == null) throw new IllegalArgumentException("VerificationScriptResources is null");
        // contentUrl and customReferenceData are dropped here; the OM SDK keeps them and rejects
        // custom reference data over 256 characters.
        return new AdSessionContext(partner, null, omidJsScriptContent, verificationScriptResources);
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl,
            String customReferenceData) {
        if (webView == null) throw new IllegalArgumentException("WebView is null");
        return new AdSessionContext(partner, webView, null, null);
    }
}
