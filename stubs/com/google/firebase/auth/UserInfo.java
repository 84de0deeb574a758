/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt): accounts live in memory for the
 * run, so the login screens can register, sign in, sign out and ask for a password reset.
 */
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();

    String getEmail();

    String getDisplayName();

    boolean isEmailVerified();
}
