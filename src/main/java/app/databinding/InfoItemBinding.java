/*
 * Gives typed access to an info list item's views. Of the eleven views the constructor receives,
 * it keeps the name, address, distance and service-time texts and the navigate button. The titles,
 * the note text, the image and the divider are dropped.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class InfoItemBinding extends ViewDataBinding {
    public final TextView nameText;
    public final TextView addressText;
    public final TextView distanceText;
    public final ImageButton navigateButton;
    public final TextView serviceTimeText;

    public InfoItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView addressTitle, TextView addressTv, ImageView detailIv, TextView distanceTv, ImageView divider1, TextView nameTv, ImageButton navigateBtn, TextView noteTitle, TextView noteTv, TextView serviceTimeTitle, TextView serviceTimeTv) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameText = nameTv;
        this.addressText = addressTv;
        this.distanceText = distanceTv;
        this.navigateButton = navigateBtn;
        this.serviceTimeText = serviceTimeTv;
    }
}
