/*
 * Applies the POI chosen in a PoiSegmentDialog to a RoadConditionFragment as its end point, then
 * saves the dashboard, reloads road speed and refreshes the list, in that order.
 */
package app.ui;

import app.dialog.PoiSegmentDialog;

import com.lorrinor.ezetc.fmdb.POI;

public class PoiSelectedListener implements PoiSegmentDialog.OnPoiSelectedListener {

    public final RoadConditionFragment host;

    public PoiSelectedListener(RoadConditionFragment host) {
        this.host = host;
    }

    @Override
    public void onSelected(POI poi) {
        host.endPoi = poi;
        host.endText.setText(poi.name);
        host.saveDashboard();
        host.loadRoadSpeed();
        host.refreshList();
    }
}
