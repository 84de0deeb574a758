/*
 * Listener handed to the traffic-event filter dialog; it only stores the fragment that created it.
 */
package app.ui;

import app.dialog.TrafficEventFilterDialog;

public class FilterDialogListener implements TrafficEventFilterDialog.FilterChangeListener {
    public final TrafficEventFragment owner;

    public FilterDialogListener(TrafficEventFragment owner) {
        this.owner = owner;
    }
}
