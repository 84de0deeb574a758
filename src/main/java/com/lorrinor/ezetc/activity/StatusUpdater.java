/*
 * Runnable that writes a fixed status string into a FirebaseUIActivity's resultText; run it on the
 * UI thread, as showStatus does.
 */
package com.lorrinor.ezetc.activity;

public class StatusUpdater implements Runnable {
    public final FirebaseUIActivity activity;
    public final String status;

    public StatusUpdater(FirebaseUIActivity activity, String status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void run() {

        activity.resultText.setText(status);

    }

}
