/*
 * Builds the info item binding from an inflated layout by mapping its views to slots and passing
 * them to the base constructor. With no variables, its binding pass only clears the pending flag
 * set at construction.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class InfoItemBindingImpl extends InfoItemBinding  {

    /**
     * Slot 0 is the root and these ids fill slots 1 to 11, which is why 12 slots are requested.
     */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.detail_iv, 1);
        viewsWithIds.put(R.id.name_tv, 2);
        viewsWithIds.put(R.id.distance_tv, 3);
        viewsWithIds.put(R.id.divider_1, 4);
        viewsWithIds.put(R.id.service_time_title_tv, 5);
        viewsWithIds.put(R.id.service_time_tv, 6);
        viewsWithIds.put(R.id.address_title_tv, 7);
        viewsWithIds.put(R.id.address_tv, 8);
        viewsWithIds.put(R.id.note_title_tv, 9);
        viewsWithIds.put(R.id.note_tv, 10);
        viewsWithIds.put(R.id.navigate_btn, 11);
    }
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public InfoItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // collect the layout's views by index before the superclass is built
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, viewsWithIds));
    }
    private InfoItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameters, not slot order: slot 7, the address
        // title, comes first and slot 6, the service time, comes last.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Replaces the all-ones initializer, which runs after the base constructor
                // returns, so exactly one pass is pending until executeBindings zeroes the flags.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Uses the same lock as the writes in the constructor and executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
