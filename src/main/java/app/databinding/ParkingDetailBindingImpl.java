package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorrinor.ezetc.R;

public class ParkingDetailBindingImpl extends ParkingDetailLayoutBinding  {

    @Nullable
    public static final SparseIntArray sViewIds;
    static {
        // Slot 1 has no id here, yet bindings[1] still becomes parkingNameText. Slot 0 is the
        // root, so 5 slots cover 0 to 4.
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.distance, 2);
        sViewIds.put(R.id.navButton, 3);
        sViewIds.put(R.id.serviceTime, 4);
    }
    // dirty flags of the pending bindings
    public long mDirtyFlags = -1L;

    public ParkingDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sViewIds));
    }
    private ParkingDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout.setTag(null);
        // parkingNameText is the only view whose text executeBindings() sets.
        this.parkingNameText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // mark everything dirty and schedule a rebind
        synchronized(this) {
                // 0x2 is set only here and 0x1 only by setViewModel. executeBindings() acts if either bit is set
                // (mask 0x3).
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
    public void setViewModel(@Nullable app.parking.filter.WashStation viewModel) {
        // The model is stored before the flag is set under the lock. A executeBindings() that later takes the
        // lock and sees 0x1 therefore also sees this model.
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, then work from the copy. A setViewModel arriving
            // meanwhile sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String washStationViewModelSpotName = null;
        app.parking.filter.WashStation viewModel = mViewModel;

        // Example: right after construction the flags are 0x2. 0x2 & 0x3 is non-zero, so the name
        // is read even though no model was set yet.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no model the name stays null, and null is what gets passed on.
                if (viewModel != null) {
                    // read viewModel.spotName
                    washStationViewModelSpotName = ((app.screens.parkingmap.ParkingSpot) viewModel).spotName;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // show the spot name in its text view
            TextViewBindingAdapter.setText(this.parkingNameText, washStationViewModelSpotName);
        }
    }
}
