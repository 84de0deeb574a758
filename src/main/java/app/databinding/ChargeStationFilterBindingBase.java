/*
 * Abstract holder for the filter dialog's typed view references, filled once in the constructor
 * and final afterwards. The subclass supplies each view from its binding array. The base keeps the
 * dividers, the charge-type buttons, cancel and confirm, the distance controls and the reset text
 * as public fields for callers to read.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ChargeStationFilterBindingBase extends ViewDataBinding {

    public final View firstDivider;

    public final View secondDivider;

    public final Button acButton;

    public final Button cancelButton;

    public final Button confirmButton;

    public final Button dcButton;

    public final CheckBox distanceCheckBox;

    public final SeekBar distanceSeekBar;

    public final TextView distanceTitleText;

    public final TextView distanceValueText;

    public final TextView resetText;

    public final Button teslaNormalButton;

    public final Button teslaSuperButton;

    /**
     * Receives views in a fixed positional order that the subclass constructor must match argument
     * by argument. localFieldCount goes to ViewDataBinding as the number of observable fields it
     * tracks.
     */
    public ChargeStationFilterBindingBase(Object bindingComponent, View root, int localFieldCount,
                                             View firstDivider, View secondDivider, ImageView fourthDivider, Button acButton,
                                             Button cancelButton, TextView chargeTypeText, Button confirmButton, Button dcButton,
                                             CheckBox distanceCheckBox, SeekBar distanceSeekBar, TextView distanceTitleText,
                                             TextView distanceValueText, TextView resetText, ScrollView filterScrollView,
                                             Button teslaNormalButton, Button teslaSuperButton, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.firstDivider = firstDivider;
        this.secondDivider = secondDivider;
        this.acButton = acButton;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.dcButton = dcButton;
        this.distanceCheckBox = distanceCheckBox;
        this.distanceSeekBar = distanceSeekBar;
        this.distanceTitleText = distanceTitleText;
        this.distanceValueText = distanceValueText;
        this.resetText = resetText;
        this.teslaNormalButton = teslaNormalButton;
        this.teslaSuperButton = teslaSuperButton;
    }
}
