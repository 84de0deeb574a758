/*
 * Handles the result of a password-reset email request. It always dismisses the progress dialog
 * first, then shows a success toast, or a "does not exist" toast for any failure.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lorrinor.ezetc.activity.FirebaseUIActivity;

public class PasswordResetListener implements OnCompleteListener<Void> {
    public final FirebaseUIActivity activity;
    public final ProgressDialog dialog;

    public PasswordResetListener(FirebaseUIActivity _activity, ProgressDialog _dialog) {
        activity = _activity;
        dialog = _dialog;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            dialog.dismiss();
            Toast.makeText(activity.getApplicationContext(), "Reset password instructions has sent to your email", Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            // Every failure reason gets this same message; the task's exception is not inspected.
            Toast.makeText(activity.getApplicationContext(), "Email don't exist", Toast.LENGTH_SHORT).show();
        }
    }
}
