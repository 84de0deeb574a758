/*
 * Holds typed references to every view of the statistics screen so callers can fill them without
 * id lookups; the class keeps no data and has no logic of its own. The views fall into groups that
 * share one shape: amount-prefixed, discount-prefixed and unprefixed mileage views each have
 * current and previous value-label pairs, a diff text, a compare label, a message and a title. A
 * subclass supplies all fifty-seven views through the protected constructor, which stores each
 * once in a final field.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * The views of the yearly statistics: mileage, amount and discount against last month, and the bar chart.
 */
public abstract class ChargeStatisticsBinding extends ViewDataBinding {
    /**
     * Amount group. It has one more view than the discount group, amountImageView25, so code
     * written for one group cannot be copied to the other without care.
     */
    public final TextView amountDiffText;
    public final TextView amountCompareLabel;
    /**
     * This is a separate field from imageView25 further down; the two names differ only by the
     * amount prefix, so check which one a change targets.
     */
    public final ImageView amountImageView25;
    public final TextView amountPreviousValue;
    public final TextView amountPreviousLabel;
    public final TextView amountCurrentValue;
    public final TextView amountCurrentLabel;
    public final TextView amountMessage;
    public final TextView amountTitle;
    /**
     * Chart view from the MPAndroidChart library. The binding only holds it, and all data, axes
     * and styling are set on it by the caller.
     */
    public final com.github.mikephil.charting.charts.BarChart barChart;
    /**
     * Card and layout containers are kept as fields too, so a whole section can be shown, hidden
     * or padded through one reference.
     */
    public final androidx.cardview.widget.CardView cardView1;
    public final androidx.cardview.widget.CardView cardView2;
    public final androidx.cardview.widget.CardView cardView3;
    public final androidx.cardview.widget.CardView cardView4;
    public final androidx.cardview.widget.CardView cardView5;
    public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout9;
    public final TextView discountDiffText;
    public final TextView discountCompareLabel;
    public final TextView discountPreviousValue;
    public final TextView discountPreviousLabel;
    public final TextView discountCurrentValue;
    public final TextView discountCurrentLabel;
    public final TextView discountMessage;
    public final TextView discountTitle;
    /**
     * Written with the full package name, while later image fields use the imported ImageView.
     * Both spell the same class, so the two forms mix freely.
     */
    public final android.widget.ImageView earthImage;
    public final TextView earthRemarkText;
    public final TextView litresText;
    public final TextView earthTitle;
    /**
     * These numbered image and text views carry no group prefix, so their names tie them to no
     * section; check a view's place in the layout before changing it.
     */
    public final android.widget.ImageView imageView1;
    public final android.widget.ImageView imageView16;
    public final android.widget.ImageView imageView20;
    public final ImageView imageView21;
    public final ImageView imageView24;
    public final ImageView imageView25;
    public final ImageView imageView26;
    public final ImageView imageView27;
    public final ImageView imageView29;
    public final androidx.constraintlayout.widget.ConstraintLayout linearLayout4;
    public final androidx.constraintlayout.widget.ConstraintLayout statisticsRootLayout;
    /**
     * Mileage group. Unlike amount and discount it has no prefix, and its message and title break
     * the group naming as messageText and mileTitle.
     */
    public final TextView compareLabel;
    public final TextView diffText;
    public final TextView previousValue;
    public final TextView previousLabel;
    public final TextView currentValue;
    public final TextView currentLabel;
    public final TextView messageText;
    public final TextView mileTitle;
    public final androidx.core.widget.NestedScrollView nestedScrollView2;
    /**
     * taiwanImage and taiwanRemarkText form an image-plus-remark pair of the same shape as
     * earthImage and earthRemarkText.
     */
    public final android.widget.ImageView taiwanImage;
    public final TextView taiwanRemarkText;
    public final TextView costText;
    public final TextView textView15;
    public final TextView textView18;
    public final TextView textView22;
    public final TextView totalAmountText;
    public final TextView totalMilesText;
    /**
     * Year selector. It is a Spinner, so its items and selection listener must be supplied by the
     * caller; the binding never reacts to a change itself.
     */
    public final android.widget.Spinner yearSpinner;

    /**
     * Argument order must match field order exactly. Many neighbours share the type TextView or
     * ImageView, so a swap still compiles and silently binds the wrong view.
     */
    protected ChargeStatisticsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView amountDiffText,
            TextView amountCompareLabel,
            ImageView amountImageView25,
            TextView amountPreviousValue,
            TextView amountPreviousLabel,
            TextView amountCurrentValue,
            TextView amountCurrentLabel,
            TextView amountMessage,
            TextView amountTitle,
            com.github.mikephil.charting.charts.BarChart barChart,
            androidx.cardview.widget.CardView cardView1,
            androidx.cardview.widget.CardView cardView2,
            androidx.cardview.widget.CardView cardView3,
            androidx.cardview.widget.CardView cardView4,
            androidx.cardview.widget.CardView cardView5,
            androidx.constraintlayout.widget.ConstraintLayout constraintLayout9,
            TextView discountDiffText,
            TextView discountCompareLabel,
            TextView discountPreviousValue,
            TextView discountPreviousLabel,
            TextView discountCurrentValue,
            TextView discountCurrentLabel,
            TextView discountMessage,
            TextView discountTitle,
            android.widget.ImageView earthImage,
            TextView earthRemarkText,
            TextView litresText,
            TextView earthTitle,
            android.widget.ImageView imageView1,
            android.widget.ImageView imageView16,
            android.widget.ImageView imageView20,
            ImageView imageView21,
            ImageView imageView24,
            ImageView imageView25,
            ImageView imageView26,
            ImageView imageView27,
            ImageView imageView29,
            androidx.constraintlayout.widget.ConstraintLayout linearLayout4,
            androidx.constraintlayout.widget.ConstraintLayout statisticsRootLayout,
            TextView compareLabel,
            TextView diffText,
            TextView previousValue,
            TextView previousLabel,
            TextView currentValue,
            TextView currentLabel,
            TextView messageText,
            TextView mileTitle,
            androidx.core.widget.NestedScrollView nestedScrollView2,
            android.widget.ImageView taiwanImage,
            TextView taiwanRemarkText,
            TextView costText,
            TextView textView15,
            TextView textView18,
            TextView textView22,
            TextView totalAmountText,
            TextView totalMilesText,
            android.widget.Spinner yearSpinner) {
        // ViewDataBinding takes the binding component, root view and local field count first;
        // every final field below is then set once, as Java requires.
        super(_bindingComponent, _root, _localFieldCount);
        this.amountDiffText = amountDiffText;
        this.amountCompareLabel = amountCompareLabel;
        this.amountImageView25 = amountImageView25;
        this.amountPreviousValue = amountPreviousValue;
        this.amountPreviousLabel = amountPreviousLabel;
        this.amountCurrentValue = amountCurrentValue;
        this.amountCurrentLabel = amountCurrentLabel;
        this.amountMessage = amountMessage;
        this.amountTitle = amountTitle;
        this.barChart = barChart;
        this.cardView1 = cardView1;
        this.cardView2 = cardView2;
        this.cardView3 = cardView3;
        this.cardView4 = cardView4;
        this.cardView5 = cardView5;
        this.constraintLayout9 = constraintLayout9;
        this.discountDiffText = discountDiffText;
        this.discountCompareLabel = discountCompareLabel;
        this.discountPreviousValue = discountPreviousValue;
        this.discountPreviousLabel = discountPreviousLabel;
        this.discountCurrentValue = discountCurrentValue;
        this.discountCurrentLabel = discountCurrentLabel;
        this.discountMessage = discountMessage;
        this.discountTitle = discountTitle;
        this.earthImage = earthImage;
        this.earthRemarkText = earthRemarkText;
        this.litresText = litresText;
        this.earthTitle = earthTitle;
        this.imageView1 = imageView1;
        this.imageView16 = imageView16;
        this.imageView20 = imageView20;
        this.imageView21 = imageView21;
        this.imageView24 = imageView24;
        this.imageView25 = imageView25;
        this.imageView26 = imageView26;
        this.imageView27 = imageView27;
        this.imageView29 = imageView29;
        this.linearLayout4 = linearLayout4;
        this.statisticsRootLayout = statisticsRootLayout;
        this.compareLabel = compareLabel;
        this.diffText = diffText;
        this.previousValue = previousValue;
        this.previousLabel = previousLabel;
        this.currentValue = currentValue;
        this.currentLabel = currentLabel;
        this.messageText = messageText;
        this.mileTitle = mileTitle;
        this.nestedScrollView2 = nestedScrollView2;
        this.taiwanImage = taiwanImage;
        this.taiwanRemarkText = taiwanRemarkText;
        this.costText = costText;
        this.textView15 = textView15;
        this.textView18 = textView18;
        this.textView22 = textView22;
        this.totalAmountText = totalAmountText;
        this.totalMilesText = totalMilesText;
        this.yearSpinner = yearSpinner;
    }
}
