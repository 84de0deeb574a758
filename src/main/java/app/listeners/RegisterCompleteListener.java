/*
 * Handles the result of account registration. A successful task sends a verification email to the
 * new user and then signs out. Any exception in this path shows a "registration failed" toast, and
 * the progress indicator is hidden in every case.
 */
package app.listeners;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.lorrinor.ezetc.activity.FirebaseUIActivity;

public class RegisterCompleteListener implements OnCompleteListener<AuthResult> {
    public final FirebaseUIActivity activity;

    public RegisterCompleteListener(FirebaseUIActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        try {
            // getResult throws for a failed or canceled task, so such a result goes straight to
            // the catch block below.
            AuthResult v = task.getResult();
            boolean b = task.isSuccessful();
            if (!task.isSuccessful()) {
                Toast.makeText(activity, "註冊成功", Toast.LENGTH_SHORT).show();
            } else {
                FirebaseUser user = activity.firebaseAuth.getCurrentUser();
                // The verification request is started on the user read above before the sign-out
                // below runs. Its own callback only reads the failure message.
                user.sendEmailVerification()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (!task.isSuccessful()) {
                                    task.getException().getLocalizedMessage();
                                }
                            }
                        });
                activity.firebaseAuth.signOut();        // 若有登入成功, 登出
            }
        } catch (Exception e) {
            Toast.makeText(activity, "註冊失敗", Toast.LENGTH_SHORT).show();
            e.getLocalizedMessage();
        }
        activity.hideProgress();
    }
}
