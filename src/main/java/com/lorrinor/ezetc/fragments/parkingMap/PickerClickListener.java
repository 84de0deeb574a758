/*
 * On every click, opens a new CategoryPickerDialog seeded with the fragment's count. It stores the
 * dialog in the fragment's mapPickerDialog and attaches a PickerSelectionListener to it.
 */
package com.lorrinor.ezetc.fragments.parkingMap;

import android.view.View;

import app.screens.parkingmap.CategoryPickerDialog;

public class PickerClickListener implements View.OnClickListener {
    public final FM_Map fragment;

    public PickerClickListener(FM_Map fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mapPickerDialog = new CategoryPickerDialog(fragment.getContext(), fragment.count);
        fragment.mapPickerDialog.listener = new PickerSelectionListener(this);
        fragment.mapPickerDialog.show();
    }
}
