/*
 * Applies a picked segment to the path's end: it updates the road icon, stores the segment and
 * recomputes the fare.
 */
package app.ui;

import app.dialog.SegmentPickerDialog;
import app.etc.sync.RouteIconTable;

public class PlateTypeSelectListener implements SegmentPickerDialog.OnSegmentSelectedListener {

    public final AddPathFragment owner;

    public PlateTypeSelectListener(AddPathFragment owner) {
        this.owner=owner;
    }

    @Override
    public void onSegmentSelected(int segment) {
        owner.endRoadButton.setImageResource(RouteIconTable.getRouteIcon(segment));
        // A different segment drops the chosen end interchange, since it belonged to the previous
        // segment. Picking the same segment again keeps it.
        if (owner.endCountry != segment) {
            owner.endInterchange = null;
        }
        owner.endCountry = segment;
        owner.updateFare(true);
    }
}
