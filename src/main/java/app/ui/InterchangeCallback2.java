package app.ui;

import app.dialog.InterchangePickerDialog;
import com.lorrinor.ezetc.fmdb.Interchange;

public class InterchangeCallback2 implements InterchangePickerDialog.OnInterchangeSelectedListener {

    public final FareFastFragment owner;

    public InterchangeCallback2(FareFastFragment owner) {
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
