/*
 * Applies a road chosen in the segment picker to the fare fragment. It shows the road's icon,
 * clears the end interchange only when the road changed, stores the new road id and then asks the
 * fragment to recompute its result.
 */
package app.ui;

import app.dialog.SegmentPickerDialog;
import app.etc.sync.RouteIconTable;

public class EndSegmentSelectListener implements SegmentPickerDialog.OnSegmentSelectedListener {

    public final FareFastFragment owner;

    public EndSegmentSelectListener(FareFastFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSegmentSelected(int segmentID) {
        owner.endRoadButton.setImageResource(RouteIconTable.getRouteIcon(segmentID));
        // A different road invalidates the chosen end interchange. Picking the same road again
        // keeps it.
        if(owner.endCountry != segmentID){
            owner.endInterchange = null;
        }
        // Assign only after the comparison, or a change would never be detected.
        owner.endCountry = segmentID;
        owner.updateResult(true);
    }
}
