/*
 * Closes the fragment's loading dialog when any message arrives, clears the reference so later
 * messages do nothing, and only then shows the update-complete dialog.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

public class DismissHandler extends Handler {

    public final CarModeFragment fragment;

    public DismissHandler(CarModeFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment.loadingDialog != null) {
            fragment.loadingDialog.dismiss();
            fragment.loadingDialog = null;
            CarModeFragment.showUpdateCompleteDialog(fragment);
        }
        super.handleMessage(msg);
    }
}
