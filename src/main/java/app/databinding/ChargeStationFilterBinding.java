/*
 * Binds the charge-station filter dialog layout to typed view fields and binds no data
 * expressions. The public constructor has the data binding library walk the inflated tree and
 * collect views into an 18-slot array using the id-to-index table. The private constructor then
 * casts each slot and hands it to the base class. Since no variables are bound, executeBindings
 * only clears the dirty flags, and hasPendingBindings reports whether that has happened since
 * construction.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class ChargeStationFilterBinding extends ChargeStationFilterBindingBase  {

    /**
     * Maps each layout id to its slot in the mapBindings array. Slot 0 is left for the root
     * layout, so indices run 1 to 17 and the array length passed below is 18.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.dialog_charge_station_title_tv, 1);
        sViewsWithIds.put(R.id.dialog_charge_station_divider1, 2);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_sv, 3);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_distance_title_tv, 4);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_distance_tv, 5);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_distance_cb, 6);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_distance_sb, 7);
        sViewsWithIds.put(R.id.dialog_charge_station_divider2, 8);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_charge_type_tv, 9);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_ac_btn, 10);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_tesla_normal_btn, 11);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_dc_btn, 12);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_tesla_super_btn, 13);
        sViewsWithIds.put(R.id.dialog_charge_station_divider4, 14);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_reset_tv, 15);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_cancel_btn, 16);
        sViewsWithIds.put(R.id.dialog_charge_station_filter_confirm_btn, 17);
    }
    // views
    public final ConstraintLayout mboundView0;

    public ChargeStationFilterBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sViewsWithIds));
    }
    private ChargeStationFilterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base-class argument order differs from slot order, so each cast must pair the right
        // slot with the right parameter; for example, slot 2 is the first divider and slot 17 the
        // confirm button. A mismatch throws ClassCastException at inflation or wires the wrong
        // view.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[8]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[12]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.SeekBar) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[15]
            , (android.widget.ScrollView) bindings[3]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[13]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root so the library can find this binding from the view later.
        root.setTag(R.id.dataBinding, this);
        // Field initializers run after super() returns, so the all-ones default is already set
        // here and is overwritten with the single initial flag.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * There is nothing to push into views; clearing the flags makes hasPendingBindings return
     * false afterwards.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
