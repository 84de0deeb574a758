/*
 * Failure callback for a task shown with a progress dialog: it dismisses the dialog and shows the
 * exception's text in a short toast.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.lorrinor.ezetc.activity.FirebaseUIActivity;

public class ProgressFailureListener implements OnFailureListener {
    public final FirebaseUIActivity activity;
    public final ProgressDialog dialog;

    public ProgressFailureListener(FirebaseUIActivity _activity, ProgressDialog _dialog) {
        activity = _activity;
        dialog = _dialog;
    }

    @Override
    public void onFailure(Exception e) {
        dialog.dismiss();
        Toast.makeText(activity.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
    }
}
