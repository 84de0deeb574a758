/*
 * Holds typed references to the charge-station detail layout's views, so callers reach them as
 * fields instead of looking them up by id. The constructor receives every view of the layout but
 * keeps only nine of them: the value texts, the details layout and the navigate button. The title
 * texts, the image and both dividers are dropped.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ChargeStationDetailBinding extends ViewDataBinding {
    public final TextView addressText;
    public final TextView chargeRateText;
    public final TextView distanceText;
    public final LinearLayout detailsLayout;
    public final TextView nameText;
    public final ImageButton navigateButton;
    public final TextView serviceTimeText;
    public final TextView telephoneText;
    public final TextView totalLotsText;

    /**
     * Argument order must match the order in which the subclass passes its view slots. Swapping
     * two arguments of the same type assigns the wrong view to a field without any compile error.
     */
    public ChargeStationDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView addressTitleText, TextView addressText, TextView chargeRateTitleText, TextView chargeRateText, ImageView detailIv, TextView distanceText, ImageView divider1, ImageView divider2, LinearLayout fmChargeStationLl, TextView nameText, ImageButton navigateButton, TextView serviceTimeTitleText, TextView serviceTimeText, TextView telephoneTitleText, TextView telephoneText, TextView totalLotsTitleText, TextView totalLotsText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addressText = addressText;
        this.chargeRateText = chargeRateText;
        this.distanceText = distanceText;
        // detailsLayout is given the argument passed as fmChargeStationLl.
        this.detailsLayout = fmChargeStationLl;
        this.nameText = nameText;
        this.navigateButton = navigateButton;
        this.serviceTimeText = serviceTimeText;
        this.telephoneText = telephoneText;
        this.totalLotsText = totalLotsText;
    }
}
