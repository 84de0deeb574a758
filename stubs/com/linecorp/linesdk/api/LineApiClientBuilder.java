/*
 * Stand-in for the LINE SDK (a sign-in service, not served): nobody is logged in to LINE here, so
 * the API client answers every call with a "not logged in" error.
 */
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public class LineApiClientBuilder {
    public LineApiClientBuilder(Context context, String channelId) {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channel id is empty");
        }
    }

    /**
     * Every call gets the not-logged-in error at once and no server is reached, where the SDK's
     * client reads its stored token and calls LINE.
     */
    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public LineApiResponse<?> logout() {
                return notLoggedIn();
            }

            @Override
            public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
                return notLoggedIn();
            }

            @Override
            public LineApiResponse<LineProfile> getProfile() {
                return notLoggedIn();
            }
        };
    }

    private static <R> LineApiResponse<R> notLoggedIn() {
        return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR, new LineApiError(-1, "access token is null"));
    }
}
