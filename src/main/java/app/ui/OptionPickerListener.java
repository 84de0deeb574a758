/*
 * Applies a route-style pick: any index but the last is stored, labels the route button and
 * recomputes the result; with four styles, index 3 is ignored.
 */
package app.ui;

import android.content.DialogInterface;

public class OptionPickerListener implements DialogInterface.OnClickListener {
    public final FareFastFragment owner;

    public OptionPickerListener(FareFastFragment f) {
        this.owner = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which < this.owner.routeStyles.length - 1) {
            this.owner.routeStyleIndex = which;
            this.owner.routeButton.setText(this.owner.routeStyles[which]);
            this.owner.updateResult(true);
        }
    }
}
