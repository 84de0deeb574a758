/*
 * Takes the start interchange picked in the interchange picker dialog, stores it on the owning
 * FareFastFragment and has that fragment recompute its result.
 */
package app.ui;

import app.dialog.InterchangePickerDialog;
import com.lorrinor.ezetc.fmdb.Interchange;

public class FareStartInterchangeListener implements InterchangePickerDialog.OnInterchangeSelectedListener {

    /**
     * The fragment whose startInterchange field and result this listener changes.
     */
    public final FareFastFragment owner;

    public FareStartInterchangeListener(FareFastFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onInterchangeSelected(Interchange interchange){
        // Assign before updateResult(true) so the recomputation uses the newly picked start
        // interchange.
        owner.startInterchange = interchange;
        owner.updateResult(true);
    }
}
