/*
 * Applies a segment chosen in the picker to the road-condition fragment. When it differs from the
 * current one, both ends are cleared, their labels reset to the prompt, and the list rebuilt,
 * which then shows no rows.
 */
package app.ui;

import app.dialog.SegmentPickerDialog;
import app.etc.sync.RouteIconTable;

import com.lorrinor.ezetc.R;

// listener for segment select
public class SegmentPickListener implements SegmentPickerDialog.OnSegmentSelectedListener {
    public final RoadConditionFragment owner;

    public SegmentPickListener(RoadConditionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSegmentSelected(int _segment) {
        // Choosing the same segment again keeps the chosen ends.
        if (owner.segment != _segment) {
            owner.segment = _segment;
            owner.startPoi = null;
            owner.endPoi = null;
            owner.segmentText.setText(RouteIconTable.getRouteName(_segment));
            owner.startText.setText(R.string.select_interchange);
            owner.endText.setText(R.string.select_interchange);
            owner.refreshList();
        }
    }
}
