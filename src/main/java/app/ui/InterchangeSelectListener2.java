package app.ui;

import app.dialog.InterchangePickerDialog;
import com.lorrinor.ezetc.fmdb.Interchange;

public class InterchangeSelectListener2 implements InterchangePickerDialog.OnInterchangeSelectedListener {

    public final FareFastFragment owner;

    public InterchangeSelectListener2(FareFastFragment owner) {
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
