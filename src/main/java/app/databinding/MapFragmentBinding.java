/*
 * Gives typed access to the map screen's views and holds the ParkingMapViewModel whose displayed
 * spots feed the station list. The constructor keeps five of the nine views it receives.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.parkingmap.ParkingMapViewModel;

public abstract class MapFragmentBinding extends ViewDataBinding {
    public final ConstraintLayout rootLayout;

    /**
     * Set through setViewModel, so the change is flagged for a rebind. Writing this field directly
     * schedules nothing.
     */
    public ParkingMapViewModel mViewModel;
    public final ImageButton filterButton;
    public final RecyclerView stationList;
    public final TextView mapText;
    public final ImageButton myLocationButton;

    public MapFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout constraintLayout, ConstraintLayout filtView, ImageButton filterButton, ImageView imageView12, ImageView imageView13, RecyclerView stationlist, TextView mapText, ImageButton myLocationButton, Button searchButton) {
        super(_bindingComponent, _root, _localFieldCount);
        // rootLayout receives the filtView argument, and the constraintLayout argument is not
        // kept.
        this.rootLayout = filtView;
        this.filterButton = filterButton;
        this.stationList = stationlist;
        this.mapText = mapText;
        this.myLocationButton = myLocationButton;
    }

    public abstract void setViewModel(ParkingMapViewModel vm);
}
