/*
 * Gives typed access to a station list item's views and declares setChargeStation for the
 * ParkingSpot that an item shows. The constructor receives sixteen views and keeps eight.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.parking.db.ParkingSpot;

public abstract class StationListItemBinding extends ViewDataBinding {
    public final TextView nameText;
    public final TextView addressText;
    public final TextView distanceText;
    public final TextView chargeRateText;
    public final ImageButton navigateButton;
    public final TextView serviceTimeText;
    public final TextView telephoneText;
    public final TextView noteText;

    public StationListItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView addareeTitle, TextView address, TextView chargeRate, TextView chargeRateTitle, TextView distance, ImageView gasStationImage, ImageView imageView6, TextView name, ImageButton navButton, TextView note, TextView serviceTime, TextView serviceTimeTitle, TextView telephone, TextView telephoneTitle, TextView totalLots, TextView totalLotsTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameText = name;
        this.addressText = address;
        this.distanceText = distance;
        this.chargeRateText = chargeRate;
        this.navigateButton = navButton;
        this.serviceTimeText = serviceTime;
        this.telephoneText = telephone;
        // noteText is given the totalLots argument, and the note argument is not kept.
        this.noteText = totalLots;
    }

    /**
     * The subclass's implementation stores nothing and marks nothing dirty. Item text therefore
     * has to be written through the view fields.
     */
    public abstract void setChargeStation(ParkingSpot ps);
}
