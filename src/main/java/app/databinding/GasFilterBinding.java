/*
 * Holds typed references to the views of a gas station filter dialog so callers can read and set
 * choices without id lookups. The choices are spread over option buttons, three check boxes, and a
 * seek bar with its text. The binding stores no selection state, so the current filter lives in
 * the views or with the caller. A subclass passes all forty-one views to the protected
 * constructor, which stores each once in a final field.
 */
package app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.databinding.ViewDataBinding;

/**
 * The views of the gas station filter.
 */
public abstract class GasFilterBinding extends ViewDataBinding {
    public final android.widget.Button closeButton;
    public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout3;
    public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout4;
    public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout5;
    /**
     * These check boxes cover whole groups, but the binding links them to no buttons. Checking or
     * unchecking the matching is* buttons must therefore be done by the caller.
     */
    public final android.widget.CheckBox allCpcCheckBox;
    public final android.widget.CheckBox unlimitedDistanceCheckBox;
    /**
     * distanceSeekBar, distanceText and unlimitedDistanceCheckBox are separate views with no link
     * here. Keeping the text in step with the bar, and the bar with the check box, is left to
     * whoever sets listeners on them.
     */
    public final android.widget.SeekBar distanceSeekBar;
    public final android.widget.TextView distanceText;
    public final android.widget.Button confirmButton;
    public final android.widget.CheckBox allOtherBrandsCheckBox;
    public final android.widget.TextView gasClass;
    public final androidx.constraintlayout.widget.ConstraintLayout gasDialog;
    public final android.widget.ImageView imageView10;
    public final android.widget.ImageView imageView4;
    public final android.widget.ImageView imageView5;
    public final android.widget.ImageView imageView7;
    public final android.widget.ImageView imageView9;
    /**
     * The is* options are plain Buttons, not CheckBoxes or ToggleButtons, so they carry no checked
     * state of their own. An on or off choice has to be tracked through some other view property
     * or outside the view.
     */
    public final android.widget.Button is24HourButton;
    public final android.widget.Button is92Gas;
    public final android.widget.Button is95Gas;
    public final android.widget.Button is98Gas;
    /**
     * From isCocosure to isVictoria the fields run alphabetically, so a field's position says
     * nothing about which option group its button belongs to.
     */
    public final android.widget.Button isCocosure;
    public final android.widget.Button isDiesel;
    public final android.widget.Button isDirectly;
    public final android.widget.Button isFormosa;
    public final android.widget.Button isFtc;
    public final android.widget.Button isJoin;
    public final android.widget.Button isNpc;
    public final android.widget.Button isSamlong;
    public final android.widget.Button isSmile;
    public final android.widget.Button isTaiya;
    public final android.widget.Button isVictoria;
    public final android.widget.TextView other;
    /**
     * Although named as a button, resetButton is a TextView, so only TextView methods and
     * listeners are available on it through this field.
     */
    public final android.widget.TextView resetButton;
    /**
     * A ScrollView accepts only one direct child, so anything added inside it in the layout has to
     * go within that child.
     */
    public final android.widget.ScrollView scrollView2;
    public final android.widget.TextView distanceLabel;
    /**
     * selfService and washService are Buttons like the is* fields and are just as stateless.
     */
    public final android.widget.Button selfService;
    public final android.widget.TextView stationType;
    public final android.widget.TextView textView5;
    public final android.widget.TextView title;
    public final android.widget.Button washService;

    /**
     * Arguments follow field order. Runs of Buttons, TextViews and ConstraintLayouts sit side by
     * side, so a swapped pair still compiles and binds the wrong view.
     */
    protected GasFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
            android.widget.Button closeButton,
            androidx.constraintlayout.widget.ConstraintLayout constraintLayout3,
            androidx.constraintlayout.widget.ConstraintLayout constraintLayout4,
            androidx.constraintlayout.widget.ConstraintLayout constraintLayout5,
            android.widget.CheckBox allCpcCheckBox,
            android.widget.CheckBox unlimitedDistanceCheckBox,
            android.widget.SeekBar distanceSeekBar,
            android.widget.TextView distanceText,
            android.widget.Button confirmButton,
            android.widget.CheckBox allOtherBrandsCheckBox,
            android.widget.TextView gasClass,
            androidx.constraintlayout.widget.ConstraintLayout gasDialog,
            android.widget.ImageView imageView10,
            android.widget.ImageView imageView4,
            android.widget.ImageView imageView5,
            android.widget.ImageView imageView7,
            android.widget.ImageView imageView9,
            android.widget.Button is24HourButton,
            android.widget.Button is92Gas,
            android.widget.Button is95Gas,
            android.widget.Button is98Gas,
            android.widget.Button isCocosure,
            android.widget.Button isDiesel,
            android.widget.Button isDirectly,
            android.widget.Button isFormosa,
            android.widget.Button isFtc,
            android.widget.Button isJoin,
            android.widget.Button isNpc,
            android.widget.Button isSamlong,
            android.widget.Button isSmile,
            android.widget.Button isTaiya,
            android.widget.Button isVictoria,
            android.widget.TextView other,
            android.widget.TextView resetButton,
            android.widget.ScrollView scrollView2,
            android.widget.TextView distanceLabel,
            android.widget.Button selfService,
            android.widget.TextView stationType,
            android.widget.TextView textView5,
            android.widget.TextView title,
            android.widget.Button washService) {
        // The first three arguments go to ViewDataBinding before any field is set, since Java
        // requires super to come first.
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.constraintLayout3 = constraintLayout3;
        this.constraintLayout4 = constraintLayout4;
        this.constraintLayout5 = constraintLayout5;
        this.allCpcCheckBox = allCpcCheckBox;
        this.unlimitedDistanceCheckBox = unlimitedDistanceCheckBox;
        this.distanceSeekBar = distanceSeekBar;
        this.distanceText = distanceText;
        this.confirmButton = confirmButton;
        this.allOtherBrandsCheckBox = allOtherBrandsCheckBox;
        this.gasClass = gasClass;
        this.gasDialog = gasDialog;
        this.imageView10 = imageView10;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.imageView7 = imageView7;
        this.imageView9 = imageView9;
        this.is24HourButton = is24HourButton;
        this.is92Gas = is92Gas;
        this.is95Gas = is95Gas;
        this.is98Gas = is98Gas;
        this.isCocosure = isCocosure;
        this.isDiesel = isDiesel;
        this.isDirectly = isDirectly;
        this.isFormosa = isFormosa;
        this.isFtc = isFtc;
        this.isJoin = isJoin;
        this.isNpc = isNpc;
        this.isSamlong = isSamlong;
        this.isSmile = isSmile;
        this.isTaiya = isTaiya;
        this.isVictoria = isVictoria;
        this.other = other;
        this.resetButton = resetButton;
        this.scrollView2 = scrollView2;
        this.distanceLabel = distanceLabel;
        this.selfService = selfService;
        this.stationType = stationType;
        this.textView5 = textView5;
        this.title = title;
        this.washService = washService;
    }
}
