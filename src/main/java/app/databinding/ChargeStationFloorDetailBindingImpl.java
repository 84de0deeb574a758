/*
 * Concrete binding for a charge-station floor detail row. It maps twelve title and value text
 * views plus the root layout into a thirteen-slot array and passes them to
 * ChargeStationFloorDetailBinding. It keeps one dirty bit, which executeBindings only clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class ChargeStationFloorDetailBindingImpl extends ChargeStationFloorDetailBinding  {

    /**
     * Slots 1 to 12 alternate title and value views for floor, amount, type, spec, power and note;
     * slot 0 is the root.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.charge_station_floor_detail_floor_title, 1);
        sViewsWithIds.put(R.id.charge_station_floor_detail_floor, 2);
        sViewsWithIds.put(R.id.charge_station_floor_detail_amount_title, 3);
        sViewsWithIds.put(R.id.charge_station_floor_detail_amount, 4);
        sViewsWithIds.put(R.id.charge_station_floor_detail_type_title, 5);
        sViewsWithIds.put(R.id.charge_station_floor_detail_type, 6);
        sViewsWithIds.put(R.id.charge_station_floor_detail_spec_title, 7);
        sViewsWithIds.put(R.id.charge_station_floor_detail_spec, 8);
        sViewsWithIds.put(R.id.charge_station_floor_detail_power_title, 9);
        sViewsWithIds.put(R.id.charge_station_floor_detail_power, 10);
        sViewsWithIds.put(R.id.charge_station_floor_detail_note_title, 11);
        sViewsWithIds.put(R.id.charge_station_floor_detail_note, 12);
    }
    /**
     * The root ConstraintLayout from slot 0, which is not passed to the base constructor.
     */
    public final ConstraintLayout mboundView0;
    /**
     * All bits are set until the constructor narrows this to the single bit 0x1.
     */
    public long mDirtyFlags = -1L;

    public ChargeStationFloorDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sViewsWithIds));
    }
    private ChargeStationFloorDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each field's value view is passed before its title view: amount as slots 4 then 3, floor
        // 2 then 1, note 12 then 11, power 10 then 9, spec 8 then 7, type 6 then 5.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Lets the binding be fetched back from the root view under R.id.dataBinding.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // One dirty bit is set, so hasPendingBindings() reports pending work until executeBindings() clears it.
            mDirtyFlags = 0x1L;
        }
        // Schedules a binding pass, which calls executeBindings to clear the dirty bit.
        requestRebind();
    }

    /**
     * Clears every dirty bit under the same lock that hasPendingBindings() reads with.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

}
