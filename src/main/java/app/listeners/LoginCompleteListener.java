/*
 * Handles the result of a Firebase sign-in task for the sign-in activity. A successful sign-in
 * counts only when the user's email is verified. In that case the email goes to the status text
 * and updateUserInfo receives the activity's emailLoginPending flag. An unverified account gets a
 * short toast and no user update, and any failed task ends in a generic "Login Error" toast.
 */
package app.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthException;
import com.lorrinor.ezetc.activity.FirebaseUIActivity;

import app.common.text.builder.StringBuilderUtil;

public class LoginCompleteListener implements OnCompleteListener<AuthResult> {
    public final FirebaseUIActivity activity;

    public LoginCompleteListener(FirebaseUIActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // Success means only that the Firebase task completed; verification is a separate
            // check on the user the task returned.
            if (task.getResult().getUser().isEmailVerified()) {
                activity.showStatus("email " + task.getResult().getUser().getEmail());
                // emailLoginPending is passed through unchanged, so the activity's flag, not this
                // listener, decides which kind of login is recorded.
                activity.updateUserInfo(activity.emailLoginPending);
            } else {
                // email not verified
                Toast.makeText(activity.getApplicationContext(), "Login 未認證帳號", Toast.LENGTH_SHORT).show();
            }
        } else {
            StringBuilderUtil.newBuilder("AA login error ")
                    .append(task.getException()).toString();
            // Firebase auth failures carry a string error code, which is matched against the known
            // auth codes. Network failures are a separate exception type, checked in the else
            // branch. Each case only reads the exception text and breaks, and unmatched codes skip
            // the switch, so every failure reaches the same toast below.
            if (task.getException() instanceof FirebaseAuthException) {
                switch (((FirebaseAuthException) task.getException()).getErrorCode()) {
                    case "ERROR_INVALID_CUSTOM_TOKEN":
                        task.getException().toString(); break;
                    case "ERROR_CUSTOM_TOKEN_MISMATCH":
                        task.getException().toString(); break;
                    case "ERROR_INVALID_CREDENTIAL":
                        task.getException().toString(); break;
                    case "ERROR_INVALID_EMAIL":
                        task.getException().toString(); break;
                    case "ERROR_WRONG_PASSWORD":
                        task.getException().toString(); break;
                    case "ERROR_USER_MISMATCH":
                        task.getException().toString(); break;
                    case "ERROR_REQUIRES_RECENT_LOGIN":
                        task.getException().toString(); break;
                    case "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL":
                        task.getException().toString(); break;
                    case "ERROR_EMAIL_ALREADY_IN_USE":
                        task.getException().toString(); break;
                    case "ERROR_CREDENTIAL_ALREADY_IN_USE":
                        task.getException().toString(); break;
                    case "ERROR_USER_DISABLED":
                        task.getException().toString(); break;
                    case "ERROR_USER_TOKEN_EXPIRED":
                        task.getException().toString(); break;
                    case "ERROR_USER_NOT_FOUND":
                        task.getException().toString(); break;
                    case "ERROR_INVALID_USER_TOKEN":
                        task.getException().toString(); break;
                    case "ERROR_OPERATION_NOT_ALLOWED":
                        task.getException().toString(); break;
                    case "ERROR_WEAK_PASSWORD":
                        task.getException().toString(); break;
                }
            } else if (task.getException() instanceof FirebaseNetworkException) {
                task.getException().toString();
            }
            Toast.makeText(activity.getApplicationContext(), "Login Error", Toast.LENGTH_SHORT).show();
        }
    }
}
