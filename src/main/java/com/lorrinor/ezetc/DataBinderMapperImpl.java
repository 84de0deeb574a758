/*
 * Resolves a data-binding class for an inflated view by looking up its layout id in a static
 * table, then checking the root view's tag before constructing the binding. The static block fills
 * layoutIds once, at class load, with seventeen layouts numbered 1 to 17, and getDataBinder
 * switches on that number. Layouts outside the table yield null. collectDependencies returns the
 * library's base-adapter mapper as the single dependency.
 */
package com.lorrinor.ezetc;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import app.common.text.builder.StringBuilderUtil;
import app.databinding.StationSummaryBinding;
import app.databinding.GasStationBinding;
import app.databinding.GasFilterBindingImpl;
import app.databinding.ParkingItemBindingImpl;
import app.databinding.ParkingFilterBindingImpl;
import app.databinding.ParkingDetailBindingImpl;
import app.databinding.CityFilterBindingImpl;
import app.databinding.AttractionDetailBindingImpl;
import app.databinding.ChargeStationDetailBindingImpl;
import app.databinding.ChargeStatisticsBindingImpl;
import app.databinding.GasStationItemBindingImpl;
import app.databinding.StationListItemBindingImpl;
import app.databinding.MapFragmentBindingImpl;
import app.databinding.InfoItemBindingImpl;
import app.databinding.ChargeStationFloorDetailBindingImpl;
import app.databinding.AttractionCardBindingImpl;
import app.databinding.ChargeStationFilterBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps layout resource ids to the binding index used in the switch below.
    public static final SparseIntArray layoutIds = new SparseIntArray(17);

    static {
        // Indices must be unique and nonzero, since 0 is what the lookup returns for a layout that
        // is not in the table.
        layoutIds.put(R.layout.dialog_charge_station_filter, 1);
        layoutIds.put(R.layout.dialog_gasstation_filter, 2);
        layoutIds.put(R.layout.dialog_parking_filter, 3);
        layoutIds.put(R.layout.dialog_selfwashingstation_filter, 4);
        layoutIds.put(R.layout.fm_attraction_detail, 5);
        layoutIds.put(R.layout.fm_charge_station_detail, 6);
        layoutIds.put(R.layout.fm_etc_detail_statistics, 7);
        layoutIds.put(R.layout.fm_gas_detail, 8);
        layoutIds.put(R.layout.fm_parking_detail, 9);
        layoutIds.put(R.layout.fm_parking_map, 10);
        layoutIds.put(R.layout.fm_selfwashing_station_detail, 11);
        layoutIds.put(R.layout.item_charge_station_floor_detail, 12);
        layoutIds.put(R.layout.list_item_attraction, 13);
        layoutIds.put(R.layout.list_item_charge_station, 14);
        layoutIds.put(R.layout.list_item_gas, 15);
        layoutIds.put(R.layout.list_item_parking, 16);
        layoutIds.put(R.layout.list_item_selfwashingstation, 17);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the one dependency added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, and the table starts at 1, so id > 0
        // means this mapper handles the layout.
        int id = layoutIds.get(layoutId);
        if(id > 0) {
            // Only a mapped layout needs a tag; a view of a mapped layout with no tag fails with
            // RuntimeException instead of returning null.
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only the exact tag string for its layout's root; any other tag
            // throws IllegalArgumentException with the received tag in its message.
            switch(id) {
                // Example: inflating dialog_charge_station_filter passes
                // R.layout.dialog_charge_station_filter, the table maps it to 1, and a root tagged
                // layout/dialog_charge_station_filter_0 yields a ChargeStationFilterBinding.
                case  1: {
                    if("layout/dialog_charge_station_filter_0".equals(tag)) {
                        return new ChargeStationFilterBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for dialog_charge_station_filter is invalid. Received: ", tag));
                }
                // Index 2, dialog_gasstation_filter, is bound by GasFilterBindingImpl.
                case  2: {
                    if("layout/dialog_gasstation_filter_0".equals(tag)) {
                        return new GasFilterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for dialog_gasstation_filter is invalid. Received: ", tag));
                }
                // Index 3, dialog_parking_filter, is bound by ParkingFilterBindingImpl.
                case  3: {
                    if("layout/dialog_parking_filter_0".equals(tag)) {
                        return new ParkingFilterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for dialog_parking_filter is invalid. Received: ", tag));
                }
                // Index 4, dialog_selfwashingstation_filter, is bound by CityFilterBindingImpl.
                case  4: {
                    if("layout/dialog_selfwashingstation_filter_0".equals(tag)) {
                        return new CityFilterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for dialog_selfwashingstation_filter is invalid. Received: ", tag));
                }
                // Index 5, fm_attraction_detail, is bound by AttractionDetailBindingImpl.
                case  5: {
                    if("layout/fm_attraction_detail_0".equals(tag)) {
                        return new AttractionDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for fm_attraction_detail is invalid. Received: ", tag));
                }
                // Index 6, fm_charge_station_detail, is bound by ChargeStationDetailBindingImpl.
                case  6: {
                    if("layout/fm_charge_station_detail_0".equals(tag)) {
                        return new ChargeStationDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for fm_charge_station_detail is invalid. Received: ", tag));
                }
                // Index 7, fm_etc_detail_statistics, is bound by ChargeStatisticsBindingImpl.
                case  7: {
                    if("layout/fm_etc_detail_statistics_0".equals(tag)) {
                        return new ChargeStatisticsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for fm_etc_detail_statistics is invalid. Received: ", tag));
                }
                // Index 8, fm_gas_detail, is bound by GasStationItemBindingImpl.
                case  8: {
                    if("layout/fm_gas_detail_0".equals(tag)) {
                        return new GasStationItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for fm_gas_detail is invalid. Received: ", tag));
                }
                // Index 9, fm_parking_detail, is bound by StationListItemBindingImpl.
                case  9: {
                    if("layout/fm_parking_detail_0".equals(tag)) {
                        return new StationListItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for fm_parking_detail is invalid. Received: ", tag));
                }
                // Index 10, fm_parking_map, is bound by MapFragmentBindingImpl.
                case  10: {
                    if("layout/fm_parking_map_0".equals(tag)) {
                        return new MapFragmentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for fm_parking_map is invalid. Received: ", tag));
                }
                // Index 11, fm_selfwashing_station_detail, is bound by InfoItemBindingImpl.
                case  11: {
                    if("layout/fm_selfwashing_station_detail_0".equals(tag)) {
                        return new InfoItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for fm_selfwashing_station_detail is invalid. Received: ", tag));
                }
                // Index 12, item_charge_station_floor_detail, is bound by
                // ChargeStationFloorDetailBindingImpl.
                case  12: {
                    if("layout/item_charge_station_floor_detail_0".equals(tag)) {
                        return new ChargeStationFloorDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for item_charge_station_floor_detail is invalid. Received: ", tag));
                }
                // Index 13, list_item_attraction, is bound by AttractionCardBindingImpl.
                case  13: {
                    if("layout/list_item_attraction_0".equals(tag)) {
                        return new AttractionCardBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for list_item_attraction is invalid. Received: ", tag));
                }
                // Index 14, list_item_charge_station, is bound by StationSummaryBinding.
                case  14: {
                    if("layout/list_item_charge_station_0".equals(tag)) {
                        return new StationSummaryBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for list_item_charge_station is invalid. Received: ", tag));
                }
                // Index 15, list_item_gas, is bound by GasStationBinding.
                case  15: {
                    if("layout/list_item_gas_0".equals(tag)) {
                        return new GasStationBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for list_item_gas is invalid. Received: ", tag));
                }
                // Index 16, list_item_parking, is bound by ParkingItemBindingImpl.
                case  16: {
                    if("layout/list_item_parking_0".equals(tag)) {
                        return new ParkingItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for list_item_parking is invalid. Received: ", tag));
                }
                // Index 17, the last entry, list_item_selfwashingstation, is bound by
                // ParkingDetailBindingImpl.
                case  17: {
                    if("layout/list_item_selfwashingstation_0".equals(tag)) {
                        return new ParkingDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringBuilderUtil.concat("The tag for list_item_selfwashingstation is invalid. Received: ", tag));
                }
            }
        }
        // Reached only for layouts absent from the table; null tells the caller this mapper does
        // not handle the layout.
        return null;
    }

    /**
     * Handles layouts with several root views; no case here builds a binding from such a layout,
     * so every path that does not throw returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup, so views[0] is never read from an
        // empty array.
        if(views == null || views.length == 0) {
            return null;
        }
        // For a mapped layout, the first view must still carry a tag or a RuntimeException is
        // thrown; with a tag, the result is null.
        int id = layoutIds.get(layoutId);
        if(id > 0) {
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
