/*
 * Builds the map screen binding and pushes the view model's displayedSpots into the station list.
 * setViewModel stores the model and sets flag 0x1, and the constructor sets 0x2. executeBindings
 * hands the list to the RecyclerView's adapter whenever either flag was set. Only the list is
 * bound; the other views are just mapped by id.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrinor.ezetc.R;

public class MapFragmentBindingImpl extends MapFragmentBinding  {

    /**
     * The station list sits at slot 1 with no id entry and is found by its binding tag. Slots 2 to
     * 9 come from these ids, so 10 slots are requested.
     */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.constraintLayout, 2);
        viewsWithIds.put(R.id.filtView, 3);
        viewsWithIds.put(R.id.mapText, 4);
        viewsWithIds.put(R.id.imageView12, 5);
        viewsWithIds.put(R.id.imageView13, 6);
        viewsWithIds.put(R.id.filterButton, 7);
        viewsWithIds.put(R.id.myLocationButton, 8);
        viewsWithIds.put(R.id.searchButton, 9);
    }
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public MapFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // collect the layout's views by index before the superclass is built
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, viewsWithIds));
    }
    private MapFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.Button) bindings[9]
            );
        // Clears the tags on the list and the root once both are mapped.
        this.stationList.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(R.id.dataBinding, this);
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
    public void setViewModel(app.screens.parkingmap.ParkingMapViewModel ViewModel) {
        // notifyPropertyChanged(7) reports the change to observers of this binding. The list
        // itself is refreshed only in the pass that requestRebind schedules.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // Flags are copied and zeroed in one locked step. A setViewModel call that lands during
        // the pass therefore sets a bit that the next pass still sees.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        app.screens.parkingmap.ParkingMapViewModel viewModel = mViewModel;
        java.util.ArrayList<app.screens.parkingmap.ParkingSpot> viewModelDisplayedSpots = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.displayedSpots
                    viewModelDisplayedSpots = viewModel.displayedSpots;
                }


                RecyclerView stationList = this.stationList;
                // A null model or a null list skips the call, leaving whatever list the adapter
                // already holds. Otherwise the adapter must already be set and be a
                // StationAdapter, or the cast or the submitList call fails.
                if (viewModelDisplayedSpots != null) {
                    // hand the spots to the list's adapter
                    ((app.screens.parkingmap.StationAdapter) stationList.getAdapter()).submitList(viewModelDisplayedSpots);
                }
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
