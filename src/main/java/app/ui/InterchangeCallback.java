/*
 * Stores the interchange chosen in the picker as AddPathFragment's end interchange, then
 * recomputes the fare through updateFare(true).
 */
package app.ui;

import com.lorrinor.ezetc.fmdb.Interchange;

import app.dialog.InterchangePickerDialog;

public class InterchangeCallback implements InterchangePickerDialog.OnInterchangeSelectedListener {
    public final AddPathFragment f;

    public InterchangeCallback(AddPathFragment fragment) {
        f = fragment;
    }

    @Override
    public void onInterchangeSelected(Interchange interchange) {
        f.endInterchange = interchange;
        f.updateFare(true);
    }
}
