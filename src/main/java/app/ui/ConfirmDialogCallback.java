/*
 * Handles the answer to a confirm dialog for removing a stored car. On a positive answer it clears
 * the dashboard selection if it points at that car, deletes the car, then asks the owning fragment
 * for an update.
 */
package app.ui;

import android.content.Context;

import com.lorrinor.ezetc.configure.Configure;

import app.data.EtcDatabase;
import app.dialog.AlertDialogFragment;
import app.model.CarSettings;

public class ConfirmDialogCallback implements AlertDialogFragment.AlertDialogListener {
    public final EtcManagerFragment owner;
    public final int dashboardIndex;

    public ConfirmDialogCallback(EtcManagerFragment owner, int dashboardIndex) {
        this.owner = owner;
        this.dashboardIndex = dashboardIndex;
    }

    @Override
    public String getButtonText(boolean result) {
        return null;
    }

    @Override
    public void onButtonClicked(boolean result) {
        if(!result) {
            return;
        }
        Context context = owner.getContext();
        if (context == null) {
            return;
        }
        Configure configure = new Configure(context);
        CarSettings settings = configure.getDashboard();
        // Resetting carId to 0 before the delete below stops the saved dashboard from keeping an
        // id whose row is gone.
        if (settings.carId == dashboardIndex) {
            settings.carId = 0;
            configure.setDashboard(settings);
        }
        new EtcDatabase(owner.getContext()).deleteCar(dashboardIndex);
        owner.requestEtcUpdate();
    }
}
