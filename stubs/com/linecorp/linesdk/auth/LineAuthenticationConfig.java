/*
 * Stand-in for the LINE SDK (a sign-in service, not served): the channel a login is for.
 */
package com.linecorp.linesdk.auth;

import java.io.Serializable;

public class LineAuthenticationConfig implements Serializable {
    private final String channelId;

    private LineAuthenticationConfig(String channelId) {
        this.channelId = channelId;
    }

    public static class Builder {
        private final String channelId;

        public Builder(String channelId) {
            this.channelId = channelId;
        }

        public LineAuthenticationConfig build() {
            return new LineAuthenticationConfig(channelId);
        }
    }
}
