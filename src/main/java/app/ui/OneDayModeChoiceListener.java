/*
 * Handles a tap in the one-day charge mode chooser by writing the chosen mode into the fragment,
 * relabelling its mode button, then redrawing the list and refreshing the fares.
 */
package app.ui;

import android.content.DialogInterface;

public class OneDayModeChoiceListener implements DialogInterface.OnClickListener {

    public final OneDayFareFragment fragment;

    public OneDayModeChoiceListener(OneDayFareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        // The last option never applies. Only earlier indexes change the mode and refresh the
        // fares.
        if (index < fragment.chargeModes.length - 1) {
            // The tapped index serves both as the mode number and as the position of that mode's
            // label in chargeModes.
            fragment.chargeMode = index;
            fragment.modeButton.setText(fragment.chargeModes[index]);
            fragment.adapter.notifyDataSetChanged();
            fragment.refreshFares();
        }
    }
}
