/*
 * Serves as the gas filter dialog's callback and holds the FilterClickListener that created it as
 * parent.
 */
package com.lorrinor.ezetc.fragments.parkingMap;

import app.screens.parkingmap.gasstation.GasFilterDialog;

public class GasFilterListener implements GasFilterDialog.GasFilterCallback {
    public final FilterClickListener parent;

    public GasFilterListener(FilterClickListener parent) {
        this.parent = parent;
    }
}
