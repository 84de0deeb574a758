/*
 * Stand-in for the LINE SDK (a sign-in service, not served): nobody is logged in to LINE here, so
 * the API client answers every call with a "not logged in" error.
 */
package com.linecorp.linesdk;

public class LineProfile {
    private final String userId;
    private final String displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
