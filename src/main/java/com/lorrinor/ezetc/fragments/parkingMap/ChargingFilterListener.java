/*
 * Serves as the charging filter dialog's confirm listener and keeps the FilterClickListener that
 * opened the dialog as parent.
 */
package com.lorrinor.ezetc.fragments.parkingMap;

import app.screens.parkingmap.charger.ChargeFilterDialog;

public class ChargingFilterListener implements ChargeFilterDialog.OnFilterConfirmListener {
    public final FilterClickListener parent;

    public ChargingFilterListener(FilterClickListener parent) {
        this.parent = parent;
    }
}
