/*
 * Stand-in for the LINE SDK (a sign-in service, not served): nobody is logged in to LINE here, so
 * the API client answers every call with a "not logged in" error.
 */
package com.linecorp.linesdk;

public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
