/*
 * Applies a pick from the charge-mode dialog to the owning fragment by updating its stored mode
 * index and button label, then recomputing its result.
 */
package app.ui;

import android.content.DialogInterface;

public class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final FareFastFragment owner;

    public DialogChoiceListener(FareFastFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Picking the last entry changes nothing.
        if (which < owner.chargeModes.length-1) {
            owner.chargeModeIndex = which;
            owner.modeButton.setText(owner.chargeModes[which]);
            owner.updateResult(true);
        }
    }
}
