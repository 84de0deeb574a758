/*
 * Exposes the city filter dialog's controls as public final fields: cancel and confirm buttons, a
 * distance check box, seek bar and labels, two dividers, a reset label and one button per city. A
 * subclass supplies the views, already found and cast, through the protected constructor, which
 * copies 25 of them into fields. The ImageView divider, the ScrollView and the search and title
 * labels are passed in but given no field.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CityFilterLayoutBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button cancelButton;
    @NonNull
    public final android.widget.Button changhuaButton;
    @NonNull
    public final android.widget.Button chiayiButton;
    @NonNull
    public final android.widget.Button chiayiCountryButton;
    @NonNull
    public final android.widget.Button confirmButton;
    /**
     * The distance check box and seek bar are separate fields, and nothing in this class links
     * their states.
     */
    @NonNull
    public final android.widget.CheckBox distanceCheckBox;
    @NonNull
    public final android.widget.SeekBar distanceSeekBar;
    @NonNull
    public final android.widget.TextView distanceTitleText;
    @NonNull
    public final android.widget.TextView distanceText;
    /**
     * divider1 and divider2 are typed as plain View, so only View methods are available on them
     * without a cast.
     */
    @NonNull
    public final android.view.View divider1;
    @NonNull
    public final android.view.View divider2;
    @NonNull
    public final android.widget.Button hsinchuButton;
    @NonNull
    public final android.widget.Button hsinchuCountryButton;
    @NonNull
    public final android.widget.Button kaohsiungButton;
    @NonNull
    public final android.widget.Button keelungButton;
    @NonNull
    public final android.widget.Button miaoliButton;
    @NonNull
    public final android.widget.Button nantouButton;
    @NonNull
    public final android.widget.Button newTaipeiButton;
    @NonNull
    public final android.widget.Button pingtungButton;
    @NonNull
    public final android.widget.TextView resetText;
    @NonNull
    public final android.widget.Button taichungButton;
    @NonNull
    public final android.widget.Button tainanButton;
    @NonNull
    public final android.widget.Button taipeiButton;
    @NonNull
    public final android.widget.Button taoyuanButton;
    @NonNull
    public final android.widget.Button yunlinButton;

    /**
     * Takes twenty-nine views in a fixed order that a subclass must match exactly. Since most of
     * them share the Button type, an out-of-order call still compiles and mixes up the cities.
     */
    protected CityFilterLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button cancelButton
        , android.widget.Button changhuaButton
        , android.widget.Button chiayiButton
        , android.widget.Button chiayiCountryButton
        , android.widget.Button confirmButton
        , android.widget.CheckBox distanceCheckBox
        , android.widget.SeekBar distanceSeekBar
        , android.widget.TextView distanceTitleText
        , android.widget.TextView distanceText
        , android.view.View divider1
        , android.view.View divider2
        , android.widget.ImageView divider4
        , android.widget.ScrollView filterScrollView
        , android.widget.Button hsinchuButton
        , android.widget.Button hsinchuCountryButton
        , android.widget.Button kaohsiungButton
        , android.widget.Button keelungButton
        , android.widget.Button miaoliButton
        , android.widget.Button nantouButton
        , android.widget.Button newTaipeiButton
        , android.widget.Button pingtungButton
        , android.widget.TextView resetText
        , android.widget.TextView searchCityText
        , android.widget.Button taichungButton
        , android.widget.Button tainanButton
        , android.widget.Button taipeiButton
        , android.widget.Button taoyuanButton
        , android.widget.TextView titleText
        , android.widget.Button yunlinButton
    ) {
        // The root and local field count go to ViewDataBinding first. The view fields are assigned
        // only after it returns, so none of them is set while the superclass constructor runs.
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.changhuaButton = changhuaButton;
        this.chiayiButton = chiayiButton;
        this.chiayiCountryButton = chiayiCountryButton;
        this.confirmButton = confirmButton;
        this.distanceCheckBox = distanceCheckBox;
        this.distanceSeekBar = distanceSeekBar;
        this.distanceTitleText = distanceTitleText;
        this.distanceText = distanceText;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.hsinchuButton = hsinchuButton;
        this.hsinchuCountryButton = hsinchuCountryButton;
        this.kaohsiungButton = kaohsiungButton;
        this.keelungButton = keelungButton;
        this.miaoliButton = miaoliButton;
        this.nantouButton = nantouButton;
        this.newTaipeiButton = newTaipeiButton;
        this.pingtungButton = pingtungButton;
        this.resetText = resetText;
        this.taichungButton = taichungButton;
        this.tainanButton = tainanButton;
        this.taipeiButton = taipeiButton;
        this.taoyuanButton = taoyuanButton;
        this.yunlinButton = yunlinButton;
    }

}
