/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt): accounts live in memory for the
 * run, so the login screens can register, sign in, sign out and ask for a password reset.
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
