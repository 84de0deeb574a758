/*
 * Binds the gas station filter dialog. A static table assigns 41 view ids slots 1 to 41, and the
 * constructor has ViewDataBinding.mapBindings fill a 42-slot array from the inflated tree. All 41
 * of those slots are cast and passed to GasFilterBinding, while slot 0 becomes the root
 * ConstraintLayout. Nothing is bound from data: mDirtyFlags is set in the constructor and cleared
 * by the first executeBindings(), under the object's lock there and in hasPendingBindings().
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class GasFilterBindingImpl extends GasFilterBinding  {

    @Nullable
    public static final SparseIntArray sViewIds;
    static {
        // Slot 0 is left to the root. For example, R.id.isDiesel maps to 20, so mapBindings puts
        // that view in bindings[20], which the constructor casts to Button.
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.constraintLayout5, 1);
        sViewIds.put(R.id.title, 2);
        sViewIds.put(R.id.imageView4, 3);
        sViewIds.put(R.id.gasDialog, 4);
        sViewIds.put(R.id.scrollView2, 5);
        sViewIds.put(R.id.distanceText, 6);
        sViewIds.put(R.id.distanceCheckBox, 7);
        sViewIds.put(R.id.imageView10, 8);
        sViewIds.put(R.id.imageView7, 9);
        sViewIds.put(R.id.imageView5, 10);
        sViewIds.put(R.id.searchDistance, 11);
        sViewIds.put(R.id.gasClass, 12);
        sViewIds.put(R.id.other, 13);
        sViewIds.put(R.id.distanceSeekBar, 14);
        sViewIds.put(R.id.is24HourButton, 15);
        sViewIds.put(R.id.selfService, 16);
        sViewIds.put(R.id.is92Gas, 17);
        sViewIds.put(R.id.is95Gas, 18);
        sViewIds.put(R.id.is98Gas, 19);
        sViewIds.put(R.id.isDiesel, 20);
        sViewIds.put(R.id.stationType, 21);
        sViewIds.put(R.id.isDirectly, 22);
        sViewIds.put(R.id.isJoin, 23);
        sViewIds.put(R.id.washService, 24);
        sViewIds.put(R.id.constraintLayout4, 25);
        sViewIds.put(R.id.isSamlong, 26);
        sViewIds.put(R.id.isNpc, 27);
        sViewIds.put(R.id.isFormosa, 28);
        sViewIds.put(R.id.isVictoria, 29);
        sViewIds.put(R.id.isSmile, 30);
        sViewIds.put(R.id.isTaiya, 31);
        sViewIds.put(R.id.isFtc, 32);
        sViewIds.put(R.id.isCocosure, 33);
        sViewIds.put(R.id.textView5, 34);
        sViewIds.put(R.id.formosaCheckBox, 35);
        sViewIds.put(R.id.cpcCheckBox, 36);
        sViewIds.put(R.id.constraintLayout3, 37);
        sViewIds.put(R.id.reset, 38);
        sViewIds.put(R.id.filterButton, 39);
        sViewIds.put(R.id.imageView9, 40);
        sViewIds.put(R.id.cancel, 41);
    }
    // dirty flags of the pending bindings
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public GasFilterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 42 is the array length, one more than the highest slot, 41, so a new id with slot 42
        // needs it raised.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 42, sViewIds));
    }
    private GasFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parameter order of the superclass constructor, not slot order, so
        // bindings[41] (R.id.cancel) comes first. A view whose widget type differs from its cast
        // makes this constructor throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[41]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[37]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.CheckBox) bindings[36]
            , (android.widget.CheckBox) bindings[7]
            , (android.widget.SeekBar) bindings[14]
            , (android.widget.TextView) bindings[6]
            , (android.widget.Button) bindings[39]
            , (android.widget.CheckBox) bindings[35]
            , (android.widget.TextView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[18]
            , (android.widget.Button) bindings[19]
            , (android.widget.Button) bindings[33]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[22]
            , (android.widget.Button) bindings[28]
            , (android.widget.Button) bindings[32]
            , (android.widget.Button) bindings[23]
            , (android.widget.Button) bindings[27]
            , (android.widget.Button) bindings[26]
            , (android.widget.Button) bindings[30]
            , (android.widget.Button) bindings[31]
            , (android.widget.Button) bindings[29]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[38]
            , (android.widget.ScrollView) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.widget.Button) bindings[16]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[24]
            );
        // bindings[0] is the root, kept here as rootLayout. Its tag is reset to null, and the
        // binding is stored on the root under R.id.dataBinding so it can be found from that view.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // mark everything dirty and schedule a rebind
        synchronized(this) {
                // The field initializer's -1 has already run once super() returned. This narrows
                // it to one bit before requestRebind() schedules the pass that clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        // No view is filled from data here, so a pass only clears the flags under the same lock
        // hasPendingBindings() reads them with.
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until the first executeBindings(), since nothing in this class sets a
            // bit afterwards.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
