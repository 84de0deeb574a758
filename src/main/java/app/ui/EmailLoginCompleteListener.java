/*
 * Turns the outcome of a Firebase email sign-in task into UI actions on the login fragment it
 * holds. Success records login type 0 in the shared LoginManager and then navigates home. Failure
 * is sorted by exception type: a Firebase auth error picks an alert by its error code, a network
 * error shows a no-connection alert, and any other exception shows nothing. Every path ends by
 * dismissing the fragment's progress indicator.
 */
package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthException;
import com.lorrinor.ezetc.R;

import app.dialog.AlertDialogFragment;
import app.etc.sync.LoginManager;

/**
 * Handles the result of an email sign-in attempt.
 */
public class EmailLoginCompleteListener implements OnCompleteListener<AuthResult> {
    public final LoginFragment f;

    /**
     * The fragment is used from the callback for getString and dialogs, so it must still be
     * attached when the task completes, or getString throws.
     */
    public EmailLoginCompleteListener(LoginFragment fragment) {
        f = fragment;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        // On success, login type 0 is set in memory and saved before moving to home.
        if (task.isSuccessful()) {
            LoginManager.getInstance().loginType = 0;
            LoginManager.getInstance().saveLoginType(0);
            f.vGoToHome();
        } else {
            // getException is read only on failure, and only its type decides which branch, if
            // any, shows an alert. A null exception matches neither instanceof test.
            Exception e = task.getException();
            if (e instanceof FirebaseAuthException) {
                // The cases below match the returned string exactly, so any code not spelled the
                // same way falls through to default.
                String errorCode = ((FirebaseAuthException) e).getErrorCode();
                // All of these codes, along with ERROR_USER_NOT_FOUND, show the same service
                // message with the code appended. Wrong password, invalid email and weak password
                // show their own messages without the code. Any other code shows no message.
                switch (errorCode) {
                    case "ERROR_INVALID_USER_TOKEN":
                    case "ERROR_USER_TOKEN_EXPIRED":
                    case "ERROR_INVALID_CREDENTIAL":
                    case "ERROR_OPERATION_NOT_ALLOWED":
                    case "ERROR_CUSTOM_TOKEN_MISMATCH":
                    case "ERROR_USER_DISABLED":
                    case "ERROR_REQUIRES_RECENT_LOGIN":
                    case "ERROR_EMAIL_ALREADY_IN_USE":
                    case "ERROR_CREDENTIAL_ALREADY_IN_USE":
                    case "ERROR_USER_MISMATCH":
                    case "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL":
                    case "ERROR_INVALID_CUSTOM_TOKEN":
                        f.vAlertDialog(false, f.getString(R.string.more_login_email_error_service_title),
                                f.getString(R.string.more_login_email_error_service), errorCode);
                        f.dismissProgress();
                        break;
                    case "ERROR_USER_NOT_FOUND":
                        f.vAlertDialog(false, f.getString(R.string.more_login_email_error_service_title),
                                f.getString(R.string.more_login_email_error_service), errorCode);
                        f.dismissProgress();
                        break;
                    case "ERROR_WRONG_PASSWORD":
                        f.vAlertDialog(false, f.getString(R.string.more_login_email_error_password_title),
                                f.getString(R.string.more_login_email_error_password), null);
                        f.dismissProgress();
                        break;
                    case "ERROR_INVALID_EMAIL":
                        f.vAlertDialog(false, f.getString(R.string.more_login_email_error_format_email_title),
                                f.getString(R.string.more_login_email_error_format_email), null);
                        f.dismissProgress();
                        break;
                    case "ERROR_WEAK_PASSWORD":
                        f.vAlertDialog(false, f.getString(R.string.more_login_email_error_password_length_title),
                                f.getString(R.string.more_login_email_error_password_length), null);
                        f.dismissProgress();
                        break;
                    // An unlisted code shows no alert but still reaches the final dismissProgress,
                    // so the spinner closes silently.
                    default:
                        break;
                }
            } else if (e instanceof FirebaseNetworkException) {
                // This branch uses the shared static dialog helper with a string resource instead
                // of the fragment's own vAlertDialog, so no error code is shown.
                AlertDialogFragment.Show(f.getFragmentManager(), R.string.no_connection);
                f.dismissProgress();
            }
        }
        // Runs on every path, including after the branches above, so dismissProgress must tolerate
        // repeated calls.
        f.dismissProgress();
    }
}
