/*
 * Forwards a view click to the owning CarModeFragment's onOptionsItemSelected, with the MenuItem
 * given at construction; the handler's return value is dropped.
 */
package app.ui;

import android.view.MenuItem;
import android.view.View;

public final class CarModeMenuItemClickListener implements View.OnClickListener {
    public final CarModeFragment owner;

    public final MenuItem item;

    public CarModeMenuItemClickListener(CarModeFragment owner, MenuItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view){
        // Lets a click on this view act like selecting the stored menu item.
        owner.onOptionsItemSelected(item);
    }
}
