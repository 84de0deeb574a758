/*
 * Opens the filter dialog that matches the map's current category when the filter button is
 * clicked. Each dialog gets a listener that keeps this object as parent.
 */
package com.lorrinor.ezetc.fragments.parkingMap;

import android.os.Bundle;
import android.view.View;

import app.screens.parkingmap.ParkingMapViewModel;
import app.screens.parkingmap.charger.ChargeFilterDialog;
import app.screens.parkingmap.gasstation.GasFilterDialog;
import app.parking.db.ParkingFilterDialog;
import app.parking.filter.FilterDialog;

public class FilterClickListener implements View.OnClickListener {
    public final FM_Map fragment;

    public FilterClickListener(FM_Map fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Read from the static field, so this is the view model of the FM_Map whose onCreateView
        // ran last.
        ParkingMapViewModel viewModel = FM_Map.viewModel;
        // 0 is parking, 1 gas, 2 charging and 3 car wash; any other value opens nothing.
        switch (viewModel.categoryFilter) {
            case 0:
                final ParkingFilterDialog dialog = new ParkingFilterDialog();
                dialog.setArguments(new Bundle());
                dialog.listener = new ParkingFilterListener(this);
                // Dialogs go to the fragment's own fragment manager, not its child manager.
                dialog.show(fragment.getFragmentManager());
                break;
            case 1:
                GasFilterDialog gasFilterDialog = new GasFilterDialog();
                Bundle bundle = new Bundle();
                gasFilterDialog.setArguments(bundle);
                gasFilterDialog.listener = new GasFilterListener(this);
                gasFilterDialog.show(fragment.getFragmentManager());
                break;
            case 2:
                ChargeFilterDialog chargeFilterDialog = new ChargeFilterDialog();
                // The charge dialog starts from the view model's saved charge options, so it
                // reopens with the previous choices.
                chargeFilterDialog.distance = viewModel.chargeDistance;
                chargeFilterDialog.noLimit = viewModel.chargeNoLimit;
                chargeFilterDialog.acOnly  = viewModel.chargeAcOnly;
                chargeFilterDialog.dcOnly = viewModel.chargeDcOnly;
                chargeFilterDialog.teslaNormalOnly = viewModel.chargeTeslaNormalOnly;
                chargeFilterDialog.teslaSuperOnly = viewModel.chargeTeslaSuperOnly;
                // Each listener gets this object, through which it can reach fragment.
                chargeFilterDialog.listener = new ChargingFilterListener(this);
                chargeFilterDialog.show(fragment.getFragmentManager());
                break;
            case 3:
                FilterDialog filterDialog = new FilterDialog();
                filterDialog.confirmListener = new WashFilterListener(this);
                filterDialog.show(fragment.getFragmentManager());
                break;
        }
    }
}
