/*
 * Click listener that dismisses the camera update dialog it was constructed with, whichever view
 * was clicked.
 */
package app.dialog;

import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final CameraUpdateDialog dialog;

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

    public DialogDismissListener(CameraUpdateDialog dialog) {
        this.dialog = dialog;
    }
}
