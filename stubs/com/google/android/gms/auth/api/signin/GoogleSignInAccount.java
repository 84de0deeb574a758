/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt): there is no Google account on this
 * machine, so a sign-in comes back cancelled unless the result intent carries an account id and
 * token (extras "id" and "idToken").
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
