/*
 * Opens the camera dialog in mode-change form when a view is clicked, picking the dialog's
 * starting index from the first two POIs in the list.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.dialog.CameraDialog;
import app.etc.sync.RouteIconTable;

import com.lorrinor.ezetc.fmdb.POI;

import java.util.ArrayList;

public final class ModeChangeListener implements View.OnClickListener {
    public final CarModeFragment f;
    public final ArrayList pois;
    public final boolean flag;

    public ModeChangeListener(CarModeFragment f, ArrayList list, boolean flag) {
        this.f = f;
        this.pois = list;
        this.flag = flag;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        CarModeFragment carModeFragment = this.f;
        ArrayList list = this.pois;
        // The list must hold at least four POIs. A three-lane route for POI 1 selects 1 or 3,
        // otherwise 0 or 2; the lower value is taken when POI 0's odometer is below POI 1's. For
        // example, three lanes with odometers 10 and 20 give 1.
        if (RouteIconTable.getRouteLanes(((POI) list.get(1)).segment) == 3) {
            if (((POI) list.get(0)).odometer < ((POI) list.get(1)).odometer) {
                carModeFragment.lastIndex = 1;
            } else {
                carModeFragment.lastIndex = 3;
            }
        } else if (((POI) list.get(0)).odometer < ((POI) list.get(1)).odometer) {
            carModeFragment.lastIndex = 0;
        } else {
            carModeFragment.lastIndex = 2;
        }
        CameraDialog dialog = CameraDialog.newInstance(carModeFragment.lastIndex, ((POI) list.get(3)).segment, ((POI) list.get(2)).tag, ((POI) list.get(3)).tag, this.flag);
        // The modeChange flag is written into the dialog's existing arguments and set back before
        // show, and stopServiceOnDestroy is cleared before the dialog opens.
        Bundle args = dialog.getArguments();
        args.putBoolean("modeChange", true);
        carModeFragment.stopServiceOnDestroy = false;
        dialog.setArguments(args);
        dialog.show(carModeFragment.fragmentManager);
    }
}
