/*
 * Handles the choice made in a car action list. Index 0 opens the edit dialog for the owning
 * fragment's car, and index 1 asks for confirmation before deleting it. Any other index does
 * nothing.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.lorrinor.ezetc.R;

import app.dialog.AlertDialogFragment;
import app.dialog.CarEditDialog;

public class CarActionClickListener implements DialogInterface.OnClickListener {
    public final CarDetailFragment fragment;

    public CarActionClickListener(CarDetailFragment fragment)
    {
        this.fragment=fragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which) {
            case 0: {
                CarDetailFragment owner = fragment;
                FragmentManager fragmentManager = owner.getFragmentManager();
                // The manager is null when the fragment is detached. The tag check keeps a second
                // edit dialog from opening over one already showing.
                if (fragmentManager != null && fragmentManager.findFragmentByTag("Edit Car") == null) {
                    CarEditDialog editDialog = CarEditDialog.newInstance(owner.car.id);
                    // CarTitleListener receives the saved record once the edit succeeds.
                    editDialog.carSavedListener = new CarTitleListener(owner);
                    editDialog.show(fragmentManager, "Edit Car");
                }
                break;
            }
            case 1:
                CarDetailFragment dialog1 = fragment;
                AlertDialogFragment.Show(dialog1.getFragmentManager(), R.string.confirm_car_delete, new DeleteCarConfirmListener(dialog1));
                break;
        }
    }
}
