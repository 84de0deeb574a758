/*
 * Holds the attraction layout's views as public final fields that callers reach directly. A
 * subclass looks the views up and passes them in one fixed order to the constructor, which keeps
 * eleven of the seventeen views as fields.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class AttractionItemLayoutBinding extends ViewDataBinding {
    /**
     * Filled from the address argument, not from addareeTitle, which is a separate view.
     */
    @NonNull
    public final android.widget.TextView addressText;
    @NonNull
    public final android.widget.ImageView attractionImage;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout attractionLayout;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout cameraLayout;
    @NonNull
    public final android.widget.TextView cameraText;
    /**
     * Filled from the constraintLayout10 argument, so the field name differs from the layout id it
     * comes from.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout blogLayout;
    @NonNull
    public final android.widget.TextView distanceText;
    @NonNull
    public final android.widget.TextView introText;
    @NonNull
    public final android.widget.TextView nameText;
    @NonNull
    public final android.widget.ImageButton navButton;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    /**
     * Callers must pass the views in exactly this order. Many arguments share the TextView or
     * ConstraintLayout type, so a swap still compiles but stores the wrong view in a field.
     */
    protected AttractionItemLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView blogTitle
        , android.widget.TextView addareeTitle
        , android.widget.TextView address
        , android.widget.ImageView attractionImage
        , androidx.constraintlayout.widget.ConstraintLayout attractionLayout
        , android.widget.ImageView cameraImage
        , androidx.constraintlayout.widget.ConstraintLayout cameraLayout
        , android.widget.TextView cameraText
        , androidx.constraintlayout.widget.ConstraintLayout constraintLayout10
        , androidx.constraintlayout.widget.ConstraintLayout constraintLayout8
        , android.widget.TextView distance
        , android.widget.ImageView fmAttractionDivider
        , android.widget.TextView intro
        , android.widget.TextView name
        , android.widget.ImageButton navButton
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , android.widget.TextView summaryTitle
    ) {
        // _localFieldCount goes straight to ViewDataBinding; the shown subclass passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.addressText = address;
        this.attractionImage = attractionImage;
        this.attractionLayout = attractionLayout;
        this.cameraLayout = cameraLayout;
        this.cameraText = cameraText;
        this.blogLayout = constraintLayout10;
        this.distanceText = distance;
        this.introText = intro;
        this.nameText = name;
        this.navButton = navButton;
        this.recyclerView = recyclerView;
    }

}
