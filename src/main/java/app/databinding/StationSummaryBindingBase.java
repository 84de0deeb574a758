/*
 * Abstract base that keeps the summary card's views as final fields and declares setViewModel for
 * the subclass to implement.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.screens.parkingmap.charger.ChargeStation;

public abstract class StationSummaryBindingBase extends ViewDataBinding {

    public static final int INITIAL_VALUE;

    /**
     * Set by setViewModel and read by executeBindings, which puts its address into the status
     * text.
     */
    public ChargeStation mViewModel;

    public final TextView statusText;

    public final TextView distanceText;

    public final ConstraintLayout rootLayout;

    public final ImageButton navButton;

    public final TextView serviceTimeText;

    public final TextView totalLotsText;

    static {
        INITIAL_VALUE = 0;
    }

    /**
     * Views arrive positionally from the subclass's binding slots, so the order here must stay in
     * step with that call.
     */
    public StationSummaryBindingBase(Object bindingComponent, View root, int localFieldCount, TextView statusText,
                                        TextView distanceText, ConstraintLayout rootLayout, ImageButton navButton,
                                        TextView serviceTimeText, TextView totalLotsText, TextView totalSpaceText) {
        super(bindingComponent, root, localFieldCount);
        this.statusText = statusText;
        this.distanceText = distanceText;
        this.rootLayout = rootLayout;
        this.navButton = navButton;
        this.serviceTimeText = serviceTimeText;
        this.totalLotsText = totalLotsText;
    }

    public abstract void setViewModel(ChargeStation viewModel);
}
