/*
 * Binds the city filter layout. Each view id gets a fixed slot in a static table, and the
 * constructor lets ViewDataBinding.mapBindings collect the inflated views into a 30-slot array. It
 * casts each slot to its widget type, passes them to CityFilterLayoutBinding, then keeps the root
 * ConstraintLayout itself. No data is bound; the only state is mDirtyFlags, which marks a pending
 * pass until executeBindings() clears it and is read and written under the object's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class CityFilterBindingImpl extends CityFilterLayoutBinding  {

    @Nullable
    public static final SparseIntArray sViewIds;
    static {
        // Slots run from 1 to 29, with 0 kept for the root. For example, R.id.keelung_btn maps to
        // 11, so that button lands in bindings[11] and is passed as keelungButton.
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.reset_tv, 1);
        sViewIds.put(R.id.title_tv, 2);
        sViewIds.put(R.id.divider1, 3);
        sViewIds.put(R.id.filter_sv, 4);
        sViewIds.put(R.id.distance_title_tv, 5);
        sViewIds.put(R.id.distance_tv, 6);
        sViewIds.put(R.id.distance_cb, 7);
        sViewIds.put(R.id.distance_sb, 8);
        sViewIds.put(R.id.divider2, 9);
        sViewIds.put(R.id.search_city_tv, 10);
        sViewIds.put(R.id.keelung_btn, 11);
        sViewIds.put(R.id.taipei_btn, 12);
        sViewIds.put(R.id.new_taipei_btn, 13);
        sViewIds.put(R.id.taoyuan_btn, 14);
        sViewIds.put(R.id.hsinchu_btn, 15);
        sViewIds.put(R.id.hsinchu_country_btn, 16);
        sViewIds.put(R.id.miaoli_btn, 17);
        sViewIds.put(R.id.taichung_btn, 18);
        sViewIds.put(R.id.changhua_btn, 19);
        sViewIds.put(R.id.nantou_btn, 20);
        sViewIds.put(R.id.yunlin_btn, 21);
        sViewIds.put(R.id.chiayi_btn, 22);
        sViewIds.put(R.id.chiayi_country_btn, 23);
        sViewIds.put(R.id.tainan_btn, 24);
        sViewIds.put(R.id.kaohsiung_btn, 25);
        sViewIds.put(R.id.pingtung_btn, 26);
        sViewIds.put(R.id.divider4, 27);
        sViewIds.put(R.id.cancel_btn, 28);
        sViewIds.put(R.id.confirm_btn, 29);
    }
    // dirty flags of the pending bindings
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public CityFilterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 30 is the array length, which has to be one more than the highest slot, 29.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 30, sViewIds));
    }
    private CityFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the superclass parameter list, not slot order: bindings[28]
        // (cancel_btn) comes first because cancelButton is the first parameter. Most arguments are
        // Buttons, so a swap compiles but wires the wrong city.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[28]
            , (android.widget.Button) bindings[19]
            , (android.widget.Button) bindings[22]
            , (android.widget.Button) bindings[23]
            , (android.widget.Button) bindings[29]
            , (android.widget.CheckBox) bindings[7]
            , (android.widget.SeekBar) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[9]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ScrollView) bindings[4]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[25]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[13]
            , (android.widget.Button) bindings[26]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[18]
            , (android.widget.Button) bindings[24]
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[14]
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[21]
            );
        // Slot 0 is the root view. Its tag is then set to null, and the binding is stored on the
        // root under R.id.dataBinding.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // mark everything dirty and schedule a rebind
        synchronized(this) {
                // This overwrites the -1 from the field initializer, which ran once super()
                // returned, so the pending state is a single bit before requestRebind() schedules
                // a pass.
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
