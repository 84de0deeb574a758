/*
 * Click handler that opens a camera dialog for the stretch between the first two POIs in a list,
 * using the second POI's segment. It derives a view index from that segment's lane count and the
 * two odometers, stores the index on the fragment, and marks the dialog's arguments as a mode
 * change. It also clears the fragment's stopServiceOnDestroy flag before showing the dialog.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.dialog.CameraDialog;
import app.etc.sync.RouteIconTable;

import com.lorrinor.ezetc.fmdb.POI;

import java.util.ArrayList;

public final class ModeChangeClickListener2 implements View.OnClickListener {
    public final CarModeFragment fragment;
    /**
     * Must hold at least two POI elements, because elements 0 and 1 are read unchecked.
     */
    public final ArrayList pois;
    public final boolean streaming;

    public ModeChangeClickListener2(CarModeFragment carModeFragment, ArrayList arrayList, boolean streaming) {
        this.fragment = carModeFragment;
        this.pois = arrayList;
        this.streaming = streaming;
    }

    @Override
    public final void onClick(View view) {
        CameraDialog cd;
        // Indexes 0 and 2 are for other segments, and 1 and 3 for lane count 3; the lower one
        // applies when the first odometer is below the second. For example, lane count 3 with
        // odometers 5 then 9 gives 1.
        if (RouteIconTable.getRouteLanes(((POI) this.pois.get(1)).segment) == 3) {
            if (((POI) this.pois.get(0)).odometer < ((POI) this.pois.get(1)).odometer) {
                this.fragment.lastIndex = 1;
            } else {
                this.fragment.lastIndex = 3;
            }
        } else if (((POI) this.pois.get(0)).odometer < ((POI) this.pois.get(1)).odometer) {
            this.fragment.lastIndex = 0;
        } else {
            this.fragment.lastIndex = 2;
        }
        cd = CameraDialog.newInstance(this.fragment.lastIndex, ((POI) this.pois.get(1)).segment, ((POI) this.pois.get(0)).tag, ((POI) this.pois.get(1)).tag, this.streaming);
        Bundle arg = cd.getArguments();
        arg.putBoolean("modeChange", true);
        this.fragment.stopServiceOnDestroy = false;
        cd.setArguments(arg);
        cd.show(this.fragment.fragmentManager);
    }
}
