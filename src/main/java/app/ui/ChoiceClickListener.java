/*
 * Applies a style picked from a dialog list to AddPathFragment by storing its index, relabelling
 * the route button and recomputing the fare; the last entry is never applied.
 */
package app.ui;

import android.content.DialogInterface;

public class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final AddPathFragment f;

    public ChoiceClickListener(AddPathFragment fragment) {
        this.f = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int costomIndex = f.routeStyles.length - 1;
        if (which < costomIndex) {
            f.routeStyleIndex = which;
            f.routeButton.setText(f.routeStyles[which]);
            f.updateFare(true);
        }
    }
}
