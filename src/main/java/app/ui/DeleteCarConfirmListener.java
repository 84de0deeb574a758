/*
 * After the user confirms, clears the dashboard's selected car if it is the one being deleted,
 * then deletes the car and finishes the activity.
 */
package app.ui;

import android.content.Context;

import com.lorrinor.ezetc.configure.Configure;

import app.dialog.AlertDialogFragment;
import app.data.EtcDatabase;
import app.model.CarSettings;

public class DeleteCarConfirmListener implements AlertDialogFragment.AlertDialogListener {

    public final CarDetailFragment dialog;

    public DeleteCarConfirmListener(CarDetailFragment dialog){this.dialog=dialog;}

    @Override
    public void onButtonClicked(boolean positive) {
        if (!positive)
            return;
        Context context = dialog.getContext();
        // A detached fragment has no context, so nothing is deleted.
        if (context != null) {
            Configure configure = new Configure(context);
            CarSettings carSettings = configure.getDashboard();
            // Resetting to 0 keeps the dashboard setting from pointing at a car id that no longer
            // exists.
            if (carSettings.carId == dialog.car.id) {
                carSettings.carId = 0;
                configure.setDashboard(carSettings);
            }
            new EtcDatabase(dialog.getContext()).deleteCar(dialog.car.id);
            dialog.getActivity().finish();
        }
    }

    @Override
    public String getButtonText(boolean positive) {
        return null;
    }
}
