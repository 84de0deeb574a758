/*
 * Handles a pick from one car's option list in EtcManagerFragment. Item 0 opens the car edit
 * dialog for that position, item 1 asks to confirm deleting the car, and any other index does
 * nothing.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialog.AlertDialogFragment;
import app.dialog.CarEditDialog;

import com.lorrinor.ezetc.R;

public class CarOptionClickListener implements DialogInterface.OnClickListener {

    public final EtcManagerFragment fragment;
    public final int position;

    public CarOptionClickListener(EtcManagerFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                FragmentManager fm = fragment.getFragmentManager();
                // A null manager means the fragment is not attached, so nothing opens.
                if (fm == null) break;
                Fragment carDialog = fm.findFragmentByTag("Edit Car");

                // Looking up the "Edit Car" tag first keeps a second edit dialog from stacking on
                // one that is already shown; saves are reported back to the same fragment.
                if (carDialog == null) {
                    CarEditDialog dialogFragment = CarEditDialog.newInstance(position);
                    dialogFragment.carSavedListener = new HomeResultCallback(fragment);

                    dialogFragment.show(fm, "Edit Car");
                }
                break;
            }
            case 1: {
                AlertDialogFragment.Show(fragment.getFragmentManager(),
                        R.string.confirm_car_delete,
                        new ConfirmDialogCallback(fragment, position));
                break;
            }
        }
    }
}
