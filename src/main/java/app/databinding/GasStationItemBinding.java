/*
 * Gives typed access to the gas-station list item's views and holds the GasStation that the item
 * shows. The constructor takes fourteen views but keeps only nine. setGasStation is implemented by
 * the subclass, which stores the station and schedules a rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.screens.parkingmap.gasstation.GasStation;

public abstract class GasStationItemBinding extends ViewDataBinding {
    public final TextView addressText;
    public final TextView distanceText;
    public final TextView gasClassText;
    public final ImageView gasStationImage;

    /**
     * Written by setGasStation, which also marks it dirty. Assigning this field directly sets no
     * flag, so no rebind follows.
     */
    public GasStation mGasStation;
    public final TextView telephoneText;
    public final ImageButton navigateButton;
    public final TextView noteText;
    public final TextView serviceTimeText;
    public final TextView telephoneTitleText;

    public GasStationItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView address, TextView addressTitle, TextView chargeRateTitle, TextView distance, TextView gasClass, ImageView gasStationImage, ImageView imageView6, TextView telephone, ImageButton navButton, TextView note, TextView serviceTime, TextView serviceTimeTitle, TextView telephoneTitle1, TextView telephoneTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addressText = address;
        this.distanceText = distance;
        this.gasClassText = gasClass;
        this.gasStationImage = gasStationImage;
        this.telephoneText = telephone;
        this.navigateButton = navButton;
        this.noteText = note;
        this.serviceTimeText = serviceTime;
        // telephoneTitleText receives the telephoneTitle1 argument, while the telephoneTitle
        // argument is not kept.
        this.telephoneTitleText = telephoneTitle1;
    }

    public abstract void setGasStation(GasStation ps);
}
