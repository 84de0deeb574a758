/*
 * Binds an attraction detail layout whose root is a ScrollView. A static table gives each view id
 * a slot number. The constructor has ViewDataBinding.mapBindings fill an 18-slot array from the
 * inflated tree, then casts the views and hands them to AttractionItemLayoutBinding in that
 * constructor's parameter order. No view gets data here: mDirtyFlags only records whether a
 * binding pass is pending, set in the constructor and cleared by executeBindings(), both under the
 * object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class AttractionDetailBindingImpl extends AttractionItemLayoutBinding  {

    @Nullable
    public static final SparseIntArray sViewIds;
    static {
        // Slot 0 is left out of the table because mapBindings puts the root view there. Ids take
        // slots 1 to 17; for example, R.id.navButton goes to slot 17 and is passed as the
        // navButton argument.
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.attraction_layout, 1);
        sViewIds.put(R.id.constraintLayout8, 2);
        sViewIds.put(R.id.camera_layout, 3);
        sViewIds.put(R.id.camera_text, 4);
        sViewIds.put(R.id.camera_image, 5);
        sViewIds.put(R.id.attractionImage, 6);
        sViewIds.put(R.id.name, 7);
        sViewIds.put(R.id.distance, 8);
        sViewIds.put(R.id.fm_attraction_divider, 9);
        sViewIds.put(R.id.addareeTitle, 10);
        sViewIds.put(R.id.address, 11);
        sViewIds.put(R.id.summaryTitle, 12);
        sViewIds.put(R.id.intro, 13);
        sViewIds.put(R.id.constraintLayout10, 14);
        sViewIds.put(R.id.BlogTitle, 15);
        sViewIds.put(R.id.recyclerView, 16);
        sViewIds.put(R.id.navButton, 17);
    }
    // dirty flags of the pending bindings
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final android.widget.ScrollView rootScrollView;

    public AttractionDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the array length, one more than the highest slot, 17, so adding an id with a new
        // slot needs this count raised too.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sViewIds));
    }
    private AttractionDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts are positional, so each bindings[i] must sit at the parameter for the view
        // with slot i. For example, bindings[15] (R.id.BlogTitle) is the first view argument,
        // blogTitle.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageButton) bindings[17]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , (android.widget.TextView) bindings[12]
            );
        this.rootScrollView = (android.widget.ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        // Storing the binding on the root under R.id.dataBinding lets it be found again from that
        // view.
        root.setTag(R.id.dataBinding, this);
        // mark everything dirty and schedule a rebind
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
}
