/*
 * Handles the result of an account task. On success it calls AccountFragment.logout with true. A
 * network failure shows a "no connection" alert, and any other failure shows the service-error
 * dialog with the exception text.
 */
package app.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.lorrinor.ezetc.R;

import app.dialog.AlertDialogFragment;

public class LoginCompleteListener implements OnCompleteListener<Void> {

    public final AccountFragment owner;

    public LoginCompleteListener(AccountFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            AccountFragment.logout(owner, true);
        } else {
            // Network errors are separated out so the user gets a simple connectivity message
            // instead of the raw exception.
            if (task.getException() instanceof FirebaseNetworkException) {
                AlertDialogFragment.Show(owner.getFragmentManager(), R.string.no_connection);
            } else {
                owner.vAlertDialog(false,
                        owner.getString(R.string.more_login_email_error_service_title),
                        owner.getString(R.string.more_login_email_error_service),
                        task.getException().toString()
                );
            }
        }
    }
}
