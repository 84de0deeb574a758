/*
 * Stores the picked interchange as the owner's start interchange, then recomputes the fare.
 */
package app.ui;

import app.dialog.InterchangePickerDialog;

import com.lorrinor.ezetc.fmdb.Interchange;

public class InterchangeSelectListener implements InterchangePickerDialog.OnInterchangeSelectedListener {

    public final AddPathFragment owner;

    public InterchangeSelectListener(AddPathFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onInterchangeSelected(Interchange interchange) {
        owner.startInterchange = interchange;
        owner.updateFare(true);
    }
}
