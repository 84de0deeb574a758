/*
 * Binds the gas-station card layout to a GasStation view model; the price text is its only
 * data-driven view. Construction maps eleven view slots, marks the initial flag and requests a
 * rebind, and setViewModel sets a second flag and requests another. executeBindings takes and
 * clears the flags under the lock. Whenever either flag was set, it writes the model's price into
 * the price text, or null when no model is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorrinor.ezetc.R;

public class GasStationBinding extends GasStationBindingBase  {

    /**
     * Slots 2 to 10 come from ids. Slot 0 is the root layout and slot 1 the price text, which
     * mapBindings finds through its binding tag rather than this table.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.serviceTimeTitle, 2);
        sViewsWithIds.put(R.id.distance, 3);
        sViewsWithIds.put(R.id.navButton, 4);
        sViewsWithIds.put(R.id.gas92, 5);
        sViewsWithIds.put(R.id.gas95, 6);
        sViewsWithIds.put(R.id.gas98, 7);
        sViewsWithIds.put(R.id.gasDisel, 8);
        sViewsWithIds.put(R.id.gasSelfService, 9);
        sViewsWithIds.put(R.id.gasWash, 10);
    }

    public GasStationBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sViewsWithIds));
    }
    private GasStationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the binding tags that mapBindings used to locate the bound views.
        this.priceText.setTag(null);
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Replaces the all-ones initializer with flag 0x2, the initial-bind flag, so the first
        // executeBindings runs the price update even before a view model is set.
        synchronized(this) {
                mDirtyFlags = 0x2L;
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

    @Override
    public void setViewModel(app.screens.parkingmap.gasstation.GasStation viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells property listeners that field id 2 changed before the rebind is scheduled.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelPrice = null;
        app.screens.parkingmap.gasstation.GasStation viewModel = mViewModel;

        // 0x3 covers both flags. After construction the flags are 0x2, and after setViewModel they
        // include 0x1; either one makes the price get read and written.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.price
                    viewModelPrice = viewModel.price;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.priceText, viewModelPrice);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
