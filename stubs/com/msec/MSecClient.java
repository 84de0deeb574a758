/*
 * Stand-in for the MSec gateway client (not served): the app's traffic goes straight to its
 * address, so a client hands the URL back unchanged.
 */
package com.msec;

import android.content.Context;

public class MSecClient {
    private final String url;

    private MSecClient(String url) {
        this.url = url;
    }

    public static void initialize(Context context, String gateway) {
    }

    public static MSecClient getClient(String url) {
        return new MSecClient(url);
    }

    public String getUrlWithToken() {
        return url;
    }
}
