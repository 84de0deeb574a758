/*
 * Serves as the car wash filter dialog's confirm listener and keeps its FilterClickListener as
 * parent.
 */
package com.lorrinor.ezetc.fragments.parkingMap;

import app.parking.filter.FilterDialog;

public class WashFilterListener implements FilterDialog.ConfirmListener {
    public final FilterClickListener parent;

    public WashFilterListener(FilterClickListener parent) {
        this.parent = parent;
    }
}
