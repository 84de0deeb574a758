/*
 * Applies a road picked in the segment picker to the fare screen's start road, then asks the
 * fragment to recompute its result.
 */
package app.ui;

import app.dialog.SegmentPickerDialog;
import app.etc.sync.RouteIconTable;

public class SegmentSelectListener implements SegmentPickerDialog.OnSegmentSelectedListener {
    public final FareFastFragment owner;

    public SegmentSelectListener(FareFastFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSegmentSelected(int segmentID) {
        owner.startRoadButton.setImageResource(RouteIconTable.getRouteIcon(segmentID));
        // A different road invalidates the chosen start interchange.
        if (owner.startCountry != segmentID) {
            owner.startInterchange = null;
        }
        // This is assigned only after the comparison above; if it came first, the check would
        // always see equal values and never clear the interchange.
        owner.startCountry = segmentID;
        owner.updateResult(true);
    }
}
