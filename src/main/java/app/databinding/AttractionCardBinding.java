/*
 * Abstract data-binding base for the attraction card layout that exposes final references to its
 * name and distance text views, root constraint layout and navigation button. The constructor
 * forwards the binding component, root view and local field count to ViewDataBinding and stores
 * the four views as given.
 */
package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class AttractionCardBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public final android.widget.TextView attractionNameView;
    public final android.widget.TextView distanceView;
    public final ConstraintLayout rootLayout;
    public final android.widget.ImageButton navButtonView;
    public AttractionCardBinding(Object bindingComponent, View _root, int localFieldCount
        , android.widget.TextView attractionNameView
        , android.widget.TextView distanceView
        , ConstraintLayout rootLayout
        , android.widget.ImageButton navButtonView
        ) {
        super(bindingComponent, _root, localFieldCount);
        this.attractionNameView = attractionNameView;
        this.distanceView = distanceView;
        this.rootLayout = rootLayout;
        this.navButtonView = navButtonView;
    }
}
