/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt): accounts live in memory for the
 * run, so the login screens can register, sign in, sign out and ask for a password reset.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (badlyFormatted(email)) return fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        if (passwords.containsKey(email)) return fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use.");
        if (password == null || password.length() < 6) return fail("ERROR_WEAK_PASSWORD", "The password is invalid.");
        passwords.put(email, password);
        users.put(email, new FirebaseUser(email, email, null));
        return signIn(users.get(email));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (badlyFormatted(email)) return fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        if (!passwords.containsKey(email)) return fail("ERROR_USER_NOT_FOUND", "There is no user record for this email.");
        if (!passwords.get(email).equals(password)) return fail("ERROR_WRONG_PASSWORD", "The password is invalid.");
        return signIn(users.get(email));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null) return fail("ERROR_INVALID_CREDENTIAL", "The credential is malformed.");
        // The token is accepted without any check, unlike Firebase, which verifies it with the
        // identity provider.
        FirebaseUser user = new FirebaseUser(credential.idToken, null, credential.idToken);
        user.emailVerified = true;
        return signIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        // No email is sent; this only checks that the address was registered during this run.
        if (!passwords.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record for this email."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        return Tasks.forResult(new AuthResult(user));
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) listener.onAuthStateChanged(this);
    }

    private static boolean badlyFormatted(String email) {
        return email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static Task<AuthResult> fail(String code, String message) {
        return Tasks.forException(new FirebaseAuthException(code, message));
    }
}
