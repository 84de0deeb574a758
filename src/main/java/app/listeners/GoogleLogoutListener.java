/*
 * Reports a completed Google sign-out by showing a fixed status text. A failed task shows nothing
 * and leaves the status unchanged.
 */
package app.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lorrinor.ezetc.activity.FirebaseUIActivity;

public class GoogleLogoutListener implements OnCompleteListener<Void> {
    public final FirebaseUIActivity activity;

    public GoogleLogoutListener(FirebaseUIActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            activity.showStatus("google logout success");
        }
    }
}
