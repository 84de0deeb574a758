/*
 * Click handler that opens the camera dialog in mode-change form for the car-mode fragment. It
 * picks a camera index from the lane count of the second point's road and from whether the
 * odometer rises from the first point to the second. It stores that index in owner.lastIndex, then
 * shows the dialog with the third point's segment and the second and third tags.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.dialog.CameraDialog;
import app.etc.sync.RouteIconTable;
import com.lorrinor.ezetc.fmdb.POI;

import java.util.ArrayList;

public final class ModeChangeClickListener implements View.OnClickListener {

    public final CarModeFragment owner;
    public final ArrayList poiList;
    public final boolean modeFlag;

    public ModeChangeClickListener(CarModeFragment owner, ArrayList poiList, boolean modeFlag) {
        this.owner = owner;
        this.poiList = poiList;
        this.modeFlag = modeFlag;
    }

    @Override
    public final void onClick(View view){
        // Three-lane roads use indices 1 and 3, other roads 0 and 2; for example, a two-lane road
        // with odometers 10 then 12 gives 0. The list needs at least three points.
        if(RouteIconTable.getRouteLanes(((POI)(poiList.get(1))).segment) == 3){
            if(((POI)(poiList.get(0))).odometer < ((POI)(poiList.get(1))).odometer){
                owner.lastIndex = 1;
            } else {
                owner.lastIndex = 3;
            }
        } else{
            if(((POI)(poiList.get(0))).odometer < ((POI)(poiList.get(1))).odometer){
                owner.lastIndex = 0;
            } else {
                owner.lastIndex = 2;
            }
        }

        CameraDialog cameraDialog = CameraDialog.newInstance(owner.lastIndex, ((POI)(poiList.get(2))).segment, ((POI)(poiList.get(1))).tag, ((POI)(poiList.get(2))).tag, modeFlag);
        Bundle bundle = cameraDialog.getArguments();
        bundle.putBoolean("modeChange", true);
        owner.stopServiceOnDestroy = false;
        cameraDialog.setArguments(bundle);
        cameraDialog.show(owner.fragmentManager);
    }
}
