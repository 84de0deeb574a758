/*
 * Receives the POI chosen in the dialog, makes it the fragment's start point and label, then saves
 * the dashboard, reloads road speeds and refreshes the list, in that order.
 */
package app.ui;

import app.dialog.PoiSegmentDialog;

import com.lorrinor.ezetc.fmdb.POI;

public class PoiSelectCallback
        implements PoiSegmentDialog.OnPoiSelectedListener {

    public final RoadConditionFragment fragment;

    public PoiSelectCallback(RoadConditionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelected(POI poi) {
        fragment.startPoi = poi;
        fragment.startText.setText(poi.name);
        fragment.saveDashboard();
        fragment.loadRoadSpeed();
        fragment.refreshList();
    }
}
