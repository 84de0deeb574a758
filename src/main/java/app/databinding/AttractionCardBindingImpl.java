/*
 * Concrete binding for the attraction card. It maps the layout's views into a four-slot array,
 * hands them to AttractionCardBinding and tracks pending work in one dirty bit, which
 * executeBindings only clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class AttractionCardBindingImpl extends AttractionCardBinding  {

    /**
     * Maps view ids to their slot in the bindings array; slot 0 is left for the root layout.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.attraction_Name, 1);
        sViewsWithIds.put(R.id.distance, 2);
        sViewsWithIds.put(R.id.navButton, 3);
    }
    public long mDirtyFlags = -1L;

    public AttractionCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 4 is the array size: the root at slot 0 plus the three id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sViewsWithIds));
    }
    private AttractionCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (ConstraintLayout) bindings[0]
            , (android.widget.ImageButton) bindings[3]
            );
        this.rootLayout.setTag(null);
        // Stores this binding on the root view under R.id.dataBinding so it can be looked up from
        // the view.
        root.setTag(R.id.dataBinding, this);
        // Starts with one dirty bit, which hasPendingBindings() reports until executeBindings() clears it.
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Schedules a pass that runs executeBindings and clears the initial dirty bit.
        requestRebind();
    }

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
