/*
 * Reports a completed Google access revocation by showing a fixed status text; the message appears
 * whenever the task completes.
 */
package app.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lorrinor.ezetc.activity.FirebaseUIActivity;

public class GoogleRevokeListener implements OnCompleteListener<Void> {
    public final FirebaseUIActivity activity;

    public GoogleRevokeListener(FirebaseUIActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public void onComplete(Task<Void> task) {
        activity.showStatus("google revokeAccess success");
    }
}
