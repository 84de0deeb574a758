/*
 * Binds the parking filter dialog. A static table gives 27 view ids slots 1 to 27, and the
 * constructor has ViewDataBinding.mapBindings collect them from the inflated tree into a 28-slot
 * array. It casts each view to its widget type for ParkingFilterLayoutBinding and keeps slot 0 as
 * the root ConstraintLayout. No view is filled from data; mDirtyFlags only tracks whether a pass
 * is pending and is guarded by the object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class ParkingFilterBindingImpl extends ParkingFilterLayoutBinding  {

    @Nullable
    public static final SparseIntArray sViewIds;
    static {
        // For example, R.id.priceRangeSeekBar maps to 10, so that SeekBar is found in bindings[10]
        // and passed as priceRangeSeekBar. R.id.byTime maps to 12 and becomes byTimeButton.
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.parkingDialog, 1);
        sViewIds.put(R.id.constraintLayout7, 2);
        sViewIds.put(R.id.imageView7, 3);
        sViewIds.put(R.id.imageView5, 4);
        sViewIds.put(R.id.searchDistance, 5);
        sViewIds.put(R.id.priceRange, 6);
        sViewIds.put(R.id.chargeType, 7);
        sViewIds.put(R.id.other, 8);
        sViewIds.put(R.id.distanceSeekBar, 9);
        sViewIds.put(R.id.priceRangeSeekBar, 10);
        sViewIds.put(R.id.byCountButton, 11);
        sViewIds.put(R.id.byTime, 12);
        sViewIds.put(R.id.progressive_rates, 13);
        sViewIds.put(R.id.hasLimitButton, 14);
        sViewIds.put(R.id.distanceText, 15);
        sViewIds.put(R.id.priceText, 16);
        sViewIds.put(R.id.distanceCheckBox, 17);
        sViewIds.put(R.id.priceCheckBox, 18);
        sViewIds.put(R.id.imageView8, 19);
        sViewIds.put(R.id.constraintLayout6, 20);
        sViewIds.put(R.id.imageView9, 21);
        sViewIds.put(R.id.reset, 22);
        sViewIds.put(R.id.cancel, 23);
        sViewIds.put(R.id.filterButton, 24);
        sViewIds.put(R.id.constraintLayout2, 25);
        sViewIds.put(R.id.title, 26);
        sViewIds.put(R.id.imageView4, 27);
    }
    // dirty flags of the pending bindings
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ParkingFilterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 28 is the array length and must stay one more than the highest slot, 27.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, sViewIds));
    }
    private ParkingFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the superclass parameters, not the slots: bindings[11] comes
        // first as byCountButton. Several arguments share the Button or TextView type, so a swap
        // compiles but stores the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[23]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.CheckBox) bindings[17]
            , (android.widget.SeekBar) bindings[9]
            , (android.widget.TextView) bindings[15]
            , (android.widget.Button) bindings[24]
            , (android.widget.Button) bindings[14]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.TextView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.CheckBox) bindings[18]
            , (android.widget.TextView) bindings[6]
            , (android.widget.SeekBar) bindings[10]
            , (android.widget.TextView) bindings[16]
            , (android.widget.Button) bindings[13]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[26]
            );
        // Slot 0 is the root. After its tag is cleared, the binding is stored on it under
        // R.id.dataBinding so it can be looked up from that view.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // mark everything dirty and schedule a rebind
        synchronized(this) {
                // Replaces the all-bits -1 from the field initializer before requestRebind() is called.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        // No view is filled from data, so a pass only clears the flags under the lock hasPendingBindings() also
        // takes.
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    /**
     * Returns true from construction until the first executeBindings(), since within this class
     * only those two places write the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
