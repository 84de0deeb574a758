/*
 * Stand-in for the MSec gateway client (not served): the app's traffic goes straight to its
 * address, so a client hands the URL back unchanged.
 */
package com.msec;

import android.content.Context;

import java.net.URL;
import java.util.concurrent.TimeoutException;

public class MSecClient {
    private final URL url;

    private MSecClient(URL url) {
        this.url = url;
    }

    public static void initialize(Context context, String gateway) {
    }

    public static MSecClient getClient(URL url) throws TimeoutException {
        return new MSecClient(url);
    }

    public URL getUrlWithToken() {
        return url;
    }
}
