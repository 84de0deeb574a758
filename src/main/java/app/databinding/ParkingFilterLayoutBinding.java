/*
 * Exposes the parking filter dialog's controls as public final fields: charge type buttons,
 * distance and price check boxes, seek bars and labels, and filter, cancel and reset actions. A
 * subclass finds the views and passes all 27 to the protected constructor in this fixed order.
 * Fifteen are kept as fields, while the layout containers, image views and the title, charge type
 * and other labels are passed in without a field.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ParkingFilterLayoutBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button byCountButton;
    @NonNull
    public final android.widget.Button byTimeButton;
    @NonNull
    public final android.widget.Button cancelButton;
    @NonNull
    public final android.widget.CheckBox distanceCheckBox;
    @NonNull
    public final android.widget.SeekBar distanceSeekBar;
    @NonNull
    public final android.widget.TextView distanceText;
    @NonNull
    public final android.widget.Button filterButton;
    @NonNull
    public final android.widget.Button hasLimitButton;
    @NonNull
    public final android.widget.CheckBox priceCheckBox;
    /**
     * priceRangeText and priceText are separate labels. In the subclass's slot table, the first
     * comes from R.id.priceRange and the second from R.id.priceText.
     */
    @NonNull
    public final android.widget.TextView priceRangeText;
    @NonNull
    public final android.widget.SeekBar priceRangeSeekBar;
    @NonNull
    public final android.widget.TextView priceText;
    @NonNull
    public final android.widget.Button progressiveRatesButton;
    @NonNull
    public final android.widget.TextView resetText;
    @NonNull
    public final android.widget.TextView searchDistanceText;

    /**
     * Many parameters share a type, so an argument out of order still compiles but leaves a field
     * pointing at the wrong view.
     */
    protected ParkingFilterLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button byCountButton
        , android.widget.Button byTimeButton
        , android.widget.Button cancelButton
        , android.widget.TextView chargeTypeText
        , androidx.constraintlayout.widget.ConstraintLayout constraintLayout2
        , androidx.constraintlayout.widget.ConstraintLayout constraintLayout6
        , androidx.constraintlayout.widget.ConstraintLayout constraintLayout7
        , android.widget.CheckBox distanceCheckBox
        , android.widget.SeekBar distanceSeekBar
        , android.widget.TextView distanceText
        , android.widget.Button filterButton
        , android.widget.Button hasLimitButton
        , android.widget.ImageView imageView4
        , android.widget.ImageView imageView5
        , android.widget.ImageView imageView7
        , android.widget.ImageView imageView8
        , android.widget.ImageView imageView9
        , android.widget.TextView otherText
        , androidx.constraintlayout.widget.ConstraintLayout parkingDialog
        , android.widget.CheckBox priceCheckBox
        , android.widget.TextView priceRangeText
        , android.widget.SeekBar priceRangeSeekBar
        , android.widget.TextView priceText
        , android.widget.Button progressiveRatesButton
        , android.widget.TextView resetText
        , android.widget.TextView searchDistanceText
        , android.widget.TextView titleText
    ) {
        // The fields are set after the superclass constructor returns, so none of them is assigned
        // while it runs.
        super(_bindingComponent, _root, _localFieldCount);
        this.byCountButton = byCountButton;
        this.byTimeButton = byTimeButton;
        this.cancelButton = cancelButton;
        this.distanceCheckBox = distanceCheckBox;
        this.distanceSeekBar = distanceSeekBar;
        this.distanceText = distanceText;
        this.filterButton = filterButton;
        this.hasLimitButton = hasLimitButton;
        this.priceCheckBox = priceCheckBox;
        this.priceRangeText = priceRangeText;
        this.priceRangeSeekBar = priceRangeSeekBar;
        this.priceText = priceText;
        this.progressiveRatesButton = progressiveRatesButton;
        this.resetText = resetText;
        this.searchDistanceText = searchDistanceText;
    }

}
