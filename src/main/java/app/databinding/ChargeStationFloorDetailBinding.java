/*
 * Gives direct typed references to the twelve text views of one floor-detail layout, so callers
 * can write values without looking views up by id. A subclass passes every view to the protected
 * constructor, which stores each in a final field exactly once; after that the references never
 * change. The views come in pairs: a title view matched by name to the value view it belongs with,
 * such as floorText with chargeStationFloorDetailFloorTitle.
 */
package app.databinding;

import android.view.View;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.ViewDataBinding;

/**
 * The views of one floor of a charge station.
 */
public abstract class ChargeStationFloorDetailBinding extends ViewDataBinding {
    public final android.widget.TextView parkingAmountText;
    public final android.widget.TextView chargeStationFloorDetailAmountTitle;
    public final android.widget.TextView floorText;
    public final android.widget.TextView chargeStationFloorDetailFloorTitle;
    public final android.widget.TextView noteText;
    public final android.widget.TextView noteTitleText;
    public final android.widget.TextView chargePowerText;
    public final android.widget.TextView chargeStationFloorDetailPowerTitle;
    public final android.widget.TextView chargeSpecText;
    public final android.widget.TextView chargeStationFloorDetailSpecTitle;
    public final android.widget.TextView chargeTypeText;
    public final android.widget.TextView chargeStationFloorDetailTypeTitle;

    /**
     * The first three arguments go straight to ViewDataBinding and the rest arrive in field order.
     * All twelve are TextView, so the compiler cannot catch two swapped arguments, and a swap
     * would put a value where its title should be.
     */
    protected ChargeStationFloorDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
            android.widget.TextView parkingAmountText,
            android.widget.TextView chargeStationFloorDetailAmountTitle,
            android.widget.TextView floorText,
            android.widget.TextView chargeStationFloorDetailFloorTitle,
            android.widget.TextView noteText,
            android.widget.TextView noteTitleText,
            android.widget.TextView chargePowerText,
            android.widget.TextView chargeStationFloorDetailPowerTitle,
            android.widget.TextView chargeSpecText,
            android.widget.TextView chargeStationFloorDetailSpecTitle,
            android.widget.TextView chargeTypeText,
            android.widget.TextView chargeStationFloorDetailTypeTitle) {
        // Java requires super first; each final field below must then be set exactly once before
        // the constructor returns.
        super(_bindingComponent, _root, _localFieldCount);
        this.parkingAmountText = parkingAmountText;
        this.chargeStationFloorDetailAmountTitle = chargeStationFloorDetailAmountTitle;
        this.floorText = floorText;
        this.chargeStationFloorDetailFloorTitle = chargeStationFloorDetailFloorTitle;
        this.noteText = noteText;
        this.noteTitleText = noteTitleText;
        this.chargePowerText = chargePowerText;
        this.chargeStationFloorDetailPowerTitle = chargeStationFloorDetailPowerTitle;
        this.chargeSpecText = chargeSpecText;
        this.chargeStationFloorDetailSpecTitle = chargeStationFloorDetailSpecTitle;
        this.chargeTypeText = chargeTypeText;
        this.chargeStationFloorDetailTypeTitle = chargeStationFloorDetailTypeTitle;
    }
}
