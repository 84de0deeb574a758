/*
 * Binds a parking list item. Ids get slots 1 to 6, and ViewDataBinding.mapBindings fills a 7-slot
 * array; all seven slots, root included, go to ParkingItemLayoutBinding, which keeps the root as
 * rootLayout. setViewModel does nothing, so no data reaches the views. mDirtyFlags only records a
 * pending pass, which executeBindings() clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class ParkingItemBindingImpl extends ParkingItemLayoutBinding  {

    @Nullable
    public static final SparseIntArray sViewIds;
    static {
        // For example, R.id.totalLots maps to 3 and R.id.totalSpace to 2. The constructor passes
        // bindings[3] as totalLotsText and bindings[2] as totalSpaceText.
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.parkingName, 1);
        sViewIds.put(R.id.totalSpace, 2);
        sViewIds.put(R.id.totalLots, 3);
        sViewIds.put(R.id.distance, 4);
        sViewIds.put(R.id.navButton, 5);
        sViewIds.put(R.id.serviceTime, 6);
    }
    // dirty flags of the pending bindings
    public long mDirtyFlags = -1L;

    public ParkingItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the array length: slot 0 for the root plus slots 1 to 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sViewIds));
    }
    private ParkingItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // rootLayout is the superclass field filled from bindings[0], so it is already set by the
        // time this line runs.
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // mark everything dirty and schedule a rebind
        synchronized(this) {
                // Starts at 0x2. setViewModel leaves the flags alone, so once executeBindings() clears them,
                // nothing in this class sets them again.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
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

    @Override
    public void setViewModel(@Nullable app.parking.db.ParkingSpot viewModel) {
        // this layout does not bind the view model
    }
}
