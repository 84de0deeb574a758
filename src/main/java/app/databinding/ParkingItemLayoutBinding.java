/*
 * Declares a parking item's views as public final fields and an abstract setViewModel that takes a
 * ParkingSpot. A subclass passes seven views to the constructor in this order, and six are kept;
 * totalSpaceText is passed in but not stored.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class ParkingItemLayoutBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView distanceText;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final android.widget.ImageButton navButton;
    @NonNull
    public final android.widget.TextView parkingNameText;
    @NonNull
    public final android.widget.TextView serviceTimeText;
    @NonNull
    public final android.widget.TextView totalLotsText;

    protected ParkingItemLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView distanceText
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , android.widget.ImageButton navButton
        , android.widget.TextView parkingNameText
        , android.widget.TextView serviceTimeText
        , android.widget.TextView totalLotsText
        , android.widget.TextView totalSpaceText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.distanceText = distanceText;
        this.rootLayout = rootLayout;
        this.navButton = navButton;
        this.parkingNameText = parkingNameText;
        this.serviceTimeText = serviceTimeText;
        this.totalLotsText = totalLotsText;
    }
    public static final int DEFAULT_ID = 0;

    /**
     * Declared nullable. The shown implementation ignores its argument, so passing a model changes
     * no view.
     */
    public abstract void setViewModel(@Nullable app.parking.db.ParkingSpot viewModel);

}
