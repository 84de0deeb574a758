/*
 * Serves as the parking filter dialog's listener and keeps the FilterClickListener that opened the
 * dialog as parent.
 */
package com.lorrinor.ezetc.fragments.parkingMap;

import app.parking.db.ParkingFilterDialog;

public class ParkingFilterListener implements ParkingFilterDialog.FilterListener {
    public final FilterClickListener parent;

    public ParkingFilterListener(FilterClickListener parent) {
        this.parent = parent;
    }
}
