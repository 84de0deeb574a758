/*
 * Builds the gas-station item binding and copies the bound station's tel into the telephone text
 * view. setGasStation stores the station and sets flag 0x1, and the constructor sets 0x2.
 * executeBindings takes and clears the flags under lock, then writes the text when either bit was
 * set. The other views are only mapped, not bound.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorrinor.ezetc.R;

public class GasStationItemBindingImpl extends GasStationItemBinding  {

    /**
     * Slot 1 has no entry here: it is the one view bound to data, and it is found through its
     * binding tag rather than an id. The highest slot is 14, so the array size is 15.
     */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.gasStationImage, 2);
        viewsWithIds.put(R.id.distance, 3);
        viewsWithIds.put(R.id.serviceTime, 4);
        viewsWithIds.put(R.id.address, 5);
        viewsWithIds.put(R.id.gasClass, 6);
        viewsWithIds.put(R.id.telephoneTitle, 7);
        viewsWithIds.put(R.id.note, 8);
        viewsWithIds.put(R.id.imageView6, 9);
        viewsWithIds.put(R.id.telephone, 10);
        viewsWithIds.put(R.id.navButton, 11);
        viewsWithIds.put(R.id.chargeRateTitle, 12);
        viewsWithIds.put(R.id.addressTitle, 13);
        viewsWithIds.put(R.id.serviceTimeTitle, 14);
    }
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public GasStationItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // collect the layout's views by index before the superclass is built
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, viewsWithIds));
    }
    private GasStationItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The telephone parameter gets slot 1, the bound view. Slot 10, whose id is telephone,
        // goes to the telephoneTitle1 parameter.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags on the root and on the bound telephone view now that mapBindings has
        // located them.
        this.mboundView0.setTag(null);
        this.telephoneText.setTag(null);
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
    public void setGasStation(app.screens.parkingmap.gasstation.GasStation GasStation) {
        // Stores the station first, then sets flag 0x1 under lock. Notifying property id 3 informs
        // observers of this binding, and requestRebind schedules the pass that reads the station.
        // A null station is accepted and empties the telephone text on the next pass.
        this.mGasStation = GasStation;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // Example: right after construction the flags are 0x2, and 0x2 & 0x3 is nonzero, so the
        // first pass runs and, with no station set, writes null text. After setGasStation the
        // flags hold 0x1, and the next pass shows that station's tel.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only tel, the name the detail's header shows, is used.
        app.screens.parkingmap.gasstation.GasStation gasStation = mGasStation;
        java.lang.String gasStationTel = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (gasStation != null) {
                    // read gasStation.tel
                    gasStationTel = gasStation.tel;
                }


                // Called even when tel is null, so a previous number is replaced rather than left
                // showing.
                TextViewBindingAdapter.setText(this.telephoneText, gasStationTel);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): gasStation
        flag 1 (0x2L): null
    flag mapping end*/
}
