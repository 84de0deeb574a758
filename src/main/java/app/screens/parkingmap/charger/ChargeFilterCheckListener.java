/*
 * Copies the distance check box's state into the dialog's noLimit flag and restyles the dialog's
 * distance controls to match on each change.
 */
package app.screens.parkingmap.charger;

import android.widget.CompoundButton;

public final class ChargeFilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ChargeFilterDialog dialog;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        dialog.noLimit = b;
        dialog.updateDistanceControls();
    }

    public ChargeFilterCheckListener(ChargeFilterDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
