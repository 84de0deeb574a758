/*
 * On confirmation from the info dialog, sends a password reset email to the signed-in user's
 * address and reports completion through a LoginCompleteListener for the account fragment. Nothing
 * is sent when LoginManager has no auth instance, when there is no current user, or when the email
 * is null or empty. Declining does nothing, and getButtonText returns null for both buttons.
 */
package app.ui;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.dialog.InfoAlertDialog;
import app.etc.sync.LoginManager;

public class ResetPasswordCallback implements InfoAlertDialog.InfoAlertListener {
    public final AccountFragment f;

    public ResetPasswordCallback(AccountFragment fragment) {
        f = fragment;
    }

    @Override
    public void onButtonClicked(boolean confirm) {
        if (confirm) {
            AccountFragment fragment = f;
            FirebaseAuth auth = LoginManager.getInstance().auth;
            FirebaseUser currentUser;
            String emailAddress;
            if (auth != null && (currentUser = auth.getCurrentUser()) != null) {
                emailAddress = currentUser.getEmail();
            } else {
                emailAddress = "";
            }
            if (emailAddress != null && !emailAddress.isEmpty()) {
                // The email comes from LoginManager's auth, but the reset mail goes through the
                // fragment's own instance.
                fragment.firebaseAuth.sendPasswordResetEmail(emailAddress)
                        .addOnCompleteListener(new LoginCompleteListener(fragment));
            }
        }
    }

    @Override
    public String getButtonText(boolean confirm) {
        return null;
    }
}
