/*
 * Declares the parking detail views as public final fields, plus a setViewModel hook that a
 * subclass implements. A subclass passes five views to the constructor in this order, and the
 * model it receives is kept in the public mViewModel field for its binding pass.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class ParkingDetailLayoutBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView distanceText;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final android.widget.ImageButton navButton;
    @NonNull
    public final android.widget.TextView serviceTimeText;
    @NonNull
    public final android.widget.TextView parkingNameText;

    protected ParkingDetailLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView distanceText
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        , android.widget.ImageButton navButton
        , android.widget.TextView serviceTimeText
        , android.widget.TextView parkingNameText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.distanceText = distanceText;
        this.rootLayout = rootLayout;
        this.navButton = navButton;
        this.serviceTimeText = serviceTimeText;
        this.parkingNameText = parkingNameText;
    }
    public static final int DEFAULT_ID = 0;

    /**
     * A null model is accepted; the shown implementation then sets parkingNameText to a null spot
     * name.
     */
    public abstract void setViewModel(@Nullable app.parking.filter.WashStation viewModel);

    /**
     * Public and written by setViewModel. executeBindings() reads it after taking the flag lock.
     */
    public app.parking.filter.WashStation mViewModel;
}
