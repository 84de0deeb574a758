/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt): there is no Google account on this
 * machine, so a sign-in comes back cancelled unless the result intent carries an account id and
 * token (extras "id" and "idToken").
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /**
         * The client id is dropped here; the real builder keeps it to request an ID token.
         */
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
