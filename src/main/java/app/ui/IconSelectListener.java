/*
 * When a segment is picked, shows its route icon on the host's start button, drops the chosen
 * start interchange if the index differs from startCountry, stores the index and recomputes the
 * fare; picking the same index keeps the interchange.
 */
package app.ui;

import app.dialog.SegmentPickerDialog;
import app.etc.sync.RouteIconTable;

public class IconSelectListener implements SegmentPickerDialog.OnSegmentSelectedListener {

    public final AddPathFragment host;
    public IconSelectListener(AddPathFragment host) {
        this.host = host;
    }

    @Override
    public void onSegmentSelected(int index) {
        host.startRoadButton.setImageResource(RouteIconTable.getRouteIcon(index));
        if(host.startCountry != index) {
            host.startInterchange = null;
        }
        host.startCountry = index;
        host.updateFare(true);
    }
}
