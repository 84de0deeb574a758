/*
 * Builds the charge-statistics binding. It maps 56 view ids plus the root into a 57-slot array,
 * then casts each slot to its widget type and hands them all to the base constructor. The widget
 * types are text views, image views, card views, a charting library BarChart, a Spinner, a
 * NestedScrollView and constraint layouts. No data is bound, so the only state is the dirty flag,
 * set once at construction and cleared by the first binding pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrinor.ezetc.R;

public class ChargeStatisticsBindingImpl extends ChargeStatisticsBinding  {

    /**
     * Ids fill slots 1 through 56, and slot 0 is the root, giving the 57 slots requested from
     * mapBindings. Adding a view needs a new slot here, a larger count in the constructor and a
     * matching cast in the argument list.
     */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.constraintLayout9, 1);
        viewsWithIds.put(R.id.textView22, 2);
        viewsWithIds.put(R.id.year_spinner, 3);
        viewsWithIds.put(R.id.nestedScrollView2, 4);
        viewsWithIds.put(R.id.linearLayout4, 5);
        viewsWithIds.put(R.id.imageView29, 6);
        viewsWithIds.put(R.id.bar_chart, 7);
        viewsWithIds.put(R.id.cardView5, 8);
        viewsWithIds.put(R.id.textView18, 9);
        viewsWithIds.put(R.id.year_miles, 10);
        viewsWithIds.put(R.id.textView15, 11);
        viewsWithIds.put(R.id.year_amount, 12);
        viewsWithIds.put(R.id.imageView27, 13);
        viewsWithIds.put(R.id.cardView1, 14);
        viewsWithIds.put(R.id.earthText, 15);
        viewsWithIds.put(R.id.taiwanText, 16);
        viewsWithIds.put(R.id.earthTitle, 17);
        viewsWithIds.put(R.id.imageView24, 18);
        viewsWithIds.put(R.id.earthRemarkText, 19);
        viewsWithIds.put(R.id.taiwanRemarkText, 20);
        viewsWithIds.put(R.id.imageView16, 21);
        viewsWithIds.put(R.id.earthImage, 22);
        viewsWithIds.put(R.id.taiwanImage, 23);
        viewsWithIds.put(R.id.cardView2, 24);
        viewsWithIds.put(R.id.mileTitle, 25);
        viewsWithIds.put(R.id.imageView25, 26);
        viewsWithIds.put(R.id.mileMonthTitle, 27);
        viewsWithIds.put(R.id.mileLastMonthTitle, 28);
        viewsWithIds.put(R.id.mileCompaareTitle, 29);
        viewsWithIds.put(R.id.mileMonth, 30);
        viewsWithIds.put(R.id.mileLastMonth, 31);
        viewsWithIds.put(R.id.mileCompare, 32);
        viewsWithIds.put(R.id.mileRemark, 33);
        viewsWithIds.put(R.id.imageView26, 34);
        viewsWithIds.put(R.id.cardView3, 35);
        viewsWithIds.put(R.id.amountTitle, 36);
        viewsWithIds.put(R.id.amountImageView25, 37);
        viewsWithIds.put(R.id.amountMonthTitle, 38);
        viewsWithIds.put(R.id.amountLastMonthTitle, 39);
        viewsWithIds.put(R.id.amountCompareTitle, 40);
        viewsWithIds.put(R.id.amountMonth, 41);
        viewsWithIds.put(R.id.amountLastMonth, 42);
        viewsWithIds.put(R.id.amountCompare, 43);
        viewsWithIds.put(R.id.amountRemark, 44);
        viewsWithIds.put(R.id.imageView1, 45);
        viewsWithIds.put(R.id.cardView4, 46);
        viewsWithIds.put(R.id.discountTitle, 47);
        viewsWithIds.put(R.id.imageView20, 48);
        viewsWithIds.put(R.id.discountMonthTitle, 49);
        viewsWithIds.put(R.id.discountLastMonthTitle, 50);
        viewsWithIds.put(R.id.discountCompareTitle, 51);
        viewsWithIds.put(R.id.discountMonth, 52);
        viewsWithIds.put(R.id.discountLastMonth, 53);
        viewsWithIds.put(R.id.discountCompare, 54);
        viewsWithIds.put(R.id.discountRemark, 55);
        viewsWithIds.put(R.id.imageView21, 56);
    }

    public ChargeStatisticsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // collect the layout's views by index before the superclass is built
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 57, viewsWithIds));
    }
    private ChargeStatisticsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameters, not slot order: the first nine are
        // slots 43, 40, 37, 42, 39, 41, 38, 44 and 36, and the root at slot 0 comes after the card
        // and image views. An index pointing at a view of another type makes its cast throw
        // ClassCastException when the layout is bound.
        super(bindingComponent, root, 0
            , (TextView) bindings[43]
            , (TextView) bindings[40]
            , (ImageView) bindings[37]
            , (TextView) bindings[42]
            , (TextView) bindings[39]
            , (TextView) bindings[41]
            , (TextView) bindings[38]
            , (TextView) bindings[44]
            , (TextView) bindings[36]
            , (com.github.mikephil.charting.charts.BarChart) bindings[7]
            , (androidx.cardview.widget.CardView) bindings[14]
            , (androidx.cardview.widget.CardView) bindings[24]
            , (androidx.cardview.widget.CardView) bindings[35]
            , (androidx.cardview.widget.CardView) bindings[46]
            , (androidx.cardview.widget.CardView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (TextView) bindings[54]
            , (TextView) bindings[51]
            , (TextView) bindings[53]
            , (TextView) bindings[50]
            , (TextView) bindings[52]
            , (TextView) bindings[49]
            , (TextView) bindings[55]
            , (TextView) bindings[47]
            , (android.widget.ImageView) bindings[22]
            , (TextView) bindings[19]
            , (TextView) bindings[15]
            , (TextView) bindings[17]
            , (android.widget.ImageView) bindings[45]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[48]
            , (ImageView) bindings[56]
            , (ImageView) bindings[18]
            , (ImageView) bindings[26]
            , (ImageView) bindings[34]
            , (ImageView) bindings[13]
            , (ImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (TextView) bindings[29]
            , (TextView) bindings[32]
            , (TextView) bindings[31]
            , (TextView) bindings[28]
            , (TextView) bindings[30]
            , (TextView) bindings[27]
            , (TextView) bindings[33]
            , (TextView) bindings[25]
            , (androidx.core.widget.NestedScrollView) bindings[4]
            , (android.widget.ImageView) bindings[23]
            , (TextView) bindings[20]
            , (TextView) bindings[16]
            , (TextView) bindings[11]
            , (TextView) bindings[9]
            , (TextView) bindings[2]
            , (TextView) bindings[12]
            , (TextView) bindings[10]
            , (android.widget.Spinner) bindings[3]
            );
        // Clears the tag on statisticsRootLayout once the view is mapped, then stores the binding
        // on the root view under R.id.dataBinding.
        this.statisticsRootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // Flag 0 is the only flag and stands for no variable. Setting it makes
                // hasPendingBindings return true until the first pass runs.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock used by the constructor and executeBindings, so a
        // pass that clears them on another thread is seen here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // With nothing bound, a pass only zeroes the flags. The field's all-ones initializer never
        // survives construction, because the constructor overwrites it with 0x1 right after the
        // base constructor returns.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
