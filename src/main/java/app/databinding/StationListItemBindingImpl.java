/*
 * Builds the station list item binding by mapping sixteen view ids to slots and casting them into
 * the base constructor's parameters. No views are bound to data: setChargeStation does nothing,
 * and a binding pass only clears the flag set at construction.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class StationListItemBindingImpl extends StationListItemBinding  {

    /**
     * Ids fill slots 1 to 16 and slot 0 is the root, hence the 17 slots requested.
     */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.gasStationImage, 1);
        viewsWithIds.put(R.id.name, 2);
        viewsWithIds.put(R.id.totalLotsTitle, 3);
        viewsWithIds.put(R.id.totalLots, 4);
        viewsWithIds.put(R.id.distance, 5);
        viewsWithIds.put(R.id.address, 6);
        viewsWithIds.put(R.id.chargeRate, 7);
        viewsWithIds.put(R.id.telephoneTitle, 8);
        viewsWithIds.put(R.id.note, 9);
        viewsWithIds.put(R.id.imageView6, 10);
        viewsWithIds.put(R.id.telephone, 11);
        viewsWithIds.put(R.id.navButton, 12);
        viewsWithIds.put(R.id.serviceTimeTitle, 13);
        viewsWithIds.put(R.id.serviceTime, 14);
        viewsWithIds.put(R.id.chargeRateTitle, 15);
        viewsWithIds.put(R.id.addareeTitle, 16);
    }
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public StationListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // collect the layout's views by index before the superclass is built
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, viewsWithIds));
    }
    private StationListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameters: slot 16 (addareeTitle) comes first
        // and slot 3 (totalLotsTitle) last. Slot 4, totalLots, is the view the base class stores
        // as noteText.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores the binding on the root view under R.id.dataBinding, so it can be recovered from
        // the view.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Overwrites the all-ones initializer, which runs only after the base constructor
                // returns, leaving one pending pass.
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

    // nothing in this layout is bound to the charge station
    @Override
    public void setChargeStation(app.parking.db.ParkingSpot ChargeStation) {
    }

    @Override
    public void executeBindings() {
        // Zeroing the flags is the whole pass. hasPendingBindings then reports false, and after
        // construction nothing in this class sets the flags again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
