/*
 * Serves as the category picker's listener and holds the PickerClickListener that opened the
 * picker as parent.
 */
package com.lorrinor.ezetc.fragments.parkingMap;

import app.screens.parkingmap.CategoryPickerDialog;

public class PickerSelectionListener implements CategoryPickerDialog.CategoryListener {
    public final PickerClickListener parent;

    public PickerSelectionListener(PickerClickListener parent) {
        this.parent = parent;
    }
}
