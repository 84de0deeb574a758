/*
 * Builds the charge-station detail binding from an inflated layout. The views are first collected
 * into an array by slot, then cast and handed to the base constructor in its parameter order.
 * Nothing in this layout is bound to data, so a binding pass only clears the pending flag that the
 * constructor sets.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class ChargeStationDetailBindingImpl extends ChargeStationDetailBinding  {

    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is reserved for
     * the root, and the highest slot is 17, which is why 18 slots are requested.
     */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.fm_charge_station_detail_iv, 1);
        viewsWithIds.put(R.id.fm_charge_station_name_tv, 2);
        viewsWithIds.put(R.id.fm_charge_station_total_lots_title_tv, 3);
        viewsWithIds.put(R.id.fm_charge_station_total_lots_tv, 4);
        viewsWithIds.put(R.id.fm_charge_station_distance_tv, 5);
        viewsWithIds.put(R.id.fm_charge_station_divider_1, 6);
        viewsWithIds.put(R.id.fm_charge_station_ll, 7);
        viewsWithIds.put(R.id.fm_charge_station_divider_2, 8);
        viewsWithIds.put(R.id.fm_charge_station_service_time_title_tv, 9);
        viewsWithIds.put(R.id.fm_charge_station_service_time_tv, 10);
        viewsWithIds.put(R.id.fm_charge_station_address_title_tv, 11);
        viewsWithIds.put(R.id.fm_charge_station_address_tv, 12);
        viewsWithIds.put(R.id.fm_charge_station_charge_rate_title_tv, 13);
        viewsWithIds.put(R.id.fm_charge_station_charge_rate_tv, 14);
        viewsWithIds.put(R.id.fm_charge_station_tel_title_tv, 15);
        viewsWithIds.put(R.id.fm_charge_station_tel_tv, 16);
        viewsWithIds.put(R.id.fm_charge_station_navigate_btn, 17);
    }
    public final ConstraintLayout mboundView0;

    public ChargeStationDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // collect the layout's views by index before the superclass is built
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, viewsWithIds));
    }
    private ChargeStationDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base constructor's parameter order, not in slot order: the first
        // argument is slot 11, the address title. Renumbering a slot in viewsWithIds means
        // changing its cast here too, or the wrong view is cast.
        super(bindingComponent, root, 0
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (ImageView) bindings[1]
            , (TextView) bindings[5]
            , (ImageView) bindings[6]
            , (ImageView) bindings[8]
            , (LinearLayout) bindings[7]
            , (TextView) bindings[2]
            , (ImageButton) bindings[17]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's tag now that it has been mapped. The binding itself is then stored on
        // the root under R.id.dataBinding, so it can be found from the view.
        this.mboundView0.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // The all-ones field initializer runs only after the base constructor returns, and
                // this line then replaces it. A new binding therefore starts with just flag 0x2
                // set and one pass pending.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that the constructor and executeBindings use to
        // write them.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // No expressions are bound, so running the pass only resets the flags, after which
        // hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
