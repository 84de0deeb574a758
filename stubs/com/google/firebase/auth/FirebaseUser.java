/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt): accounts live in memory for the
 * run, so the login screens can register, sign in, sign out and ask for a password reset.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private final String email;
    private final String displayName;
    private final FirebaseUserMetadata metadata = new FirebaseUserMetadata();
    boolean emailVerified;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /** The stand-in has no mail: the address counts as verified once the mail is asked for. */
    public Task<Void> sendEmailVerification() {
        emailVerified = true;
        return Tasks.forResult(null);
    }
}
