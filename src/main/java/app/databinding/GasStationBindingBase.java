/*
 * Abstract base for the gas-station card binding. It stores the views handed over by the subclass
 * as final fields and declares setViewModel, which the subclass implements to store mViewModel and
 * schedule a rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.screens.parkingmap.gasstation.GasStation;

public abstract class GasStationBindingBase extends ViewDataBinding {

    public static final int INITIAL_VALUE;

    /**
     * Current model, written by setViewModel and read on each executeBindings; when it is null,
     * the price text is set to null.
     */
    public GasStation mViewModel;

    public final TextView distanceText;

    public final ImageView gas92Icon;

    public final ImageView gas95Icon;

    public final ImageView gas98Icon;

    public final ImageView gasDieselIcon;

    public final TextView priceText;

    public final ImageView gasSelfServiceIcon;

    public final ImageView gasWashIcon;

    /**
     * Root of the inflated layout, the same view as binding slot 0.
     */
    public final ConstraintLayout rootLayout;

    public final ImageButton navButton;

    public final TextView serviceTimeTitleText;

    static {
        INITIAL_VALUE = 0;
    }

    /**
     * Parameters must arrive in exactly this order, because the subclass passes cast binding slots
     * positionally; localFieldCount goes to ViewDataBinding unchanged.
     */
    public GasStationBindingBase(Object bindingComponent, View root, int localFieldCount, TextView distanceText,
                                    ImageView gas92Icon, ImageView gas95Icon, ImageView gas98Icon, ImageView gasDieselIcon,
                                    TextView priceText, ImageView gasSelfServiceIcon, ImageView gasWashIcon,
                                    ConstraintLayout rootLayout, ImageButton navButton, TextView serviceTimeTitleText) {
        super(bindingComponent, root, localFieldCount);
        this.distanceText = distanceText;
        this.gas92Icon = gas92Icon;
        this.gas95Icon = gas95Icon;
        this.gas98Icon = gas98Icon;
        this.gasDieselIcon = gasDieselIcon;
        this.priceText = priceText;
        this.gasSelfServiceIcon = gasSelfServiceIcon;
        this.gasWashIcon = gasWashIcon;
        this.rootLayout = rootLayout;
        this.navButton = navButton;
        this.serviceTimeTitleText = serviceTimeTitleText;
    }

    public abstract void setViewModel(GasStation viewModel);
}
