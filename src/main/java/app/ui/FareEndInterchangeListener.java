/*
 * Takes the end interchange picked in the interchange picker dialog, stores it on the owning
 * FareFastFragment and has that fragment recompute its result.
 */
package app.ui;

import app.dialog.InterchangePickerDialog;
import com.lorrinor.ezetc.fmdb.Interchange;

public class FareEndInterchangeListener implements InterchangePickerDialog.OnInterchangeSelectedListener {

    /**
     * The fragment whose endInterchange field and result this listener changes.
     */
    public final FareFastFragment owner;

    public FareEndInterchangeListener(FareFastFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onInterchangeSelected(Interchange interchange){
        // Assign before updateResult(true) so the recomputation uses the newly picked end
        // interchange.
        owner.endInterchange = interchange;
        owner.updateResult(true);
    }
}
