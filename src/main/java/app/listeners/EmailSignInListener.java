package app.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.lorrinor.ezetc.activity.FirebaseUIActivity;

import app.common.text.builder.StringBuilderUtil;

/**
 * Handles the result of an email sign-in task for the sign-in activity. On success it shows the
 * current user's email as the status and calls updateUserInfo(true). On failure it shows the
 * exception's text. In both cases the progress indicator is hidden afterwards.
 */
public class EmailSignInListener implements OnCompleteListener<AuthResult> {
    public final FirebaseUIActivity activity;

    public EmailSignInListener(FirebaseUIActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // FireBase sign in success, update UI with the signed-in user's information
            FirebaseUser user = activity.firebaseAuth.getCurrentUser();
            String status = user.getEmail();
            activity.showStatus(status);
            activity.updateUserInfo(true);
        } else {
            // If sign in fails, display a message to the user.
            StringBuilderUtil.newBuilder("signInWithCredential:failure").append(task.getException()).toString();
            String status = task.getException().toString();
            activity.showStatus(status);
        }
        activity.hideProgress();
    }
}
