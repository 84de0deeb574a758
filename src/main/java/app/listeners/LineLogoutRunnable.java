/*
 * Logs out through the activity's shared static lineApi client, then shows a fixed status text.
 */
package app.listeners;

import com.lorrinor.ezetc.activity.FirebaseUIActivity;

public class LineLogoutRunnable implements Runnable {
    public final FirebaseUIActivity activity;

    public LineLogoutRunnable(FirebaseUIActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public void run() {
        FirebaseUIActivity.lineApi.logout();
        activity.showStatus("Line logout");
    }
}
