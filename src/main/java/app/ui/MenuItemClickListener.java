/*
 * Forwards a click on any view to the stored fragment's onOptionsItemSelected with the stored menu
 * item, so clicking that view acts like selecting the item.
 */
package app.ui;

import android.view.MenuItem;
import android.view.View;

public final class MenuItemClickListener implements View.OnClickListener {
    public final CctvFragment activity;
    public final MenuItem menuItem;

    @Override
    public final void onClick(View view) {
        this.activity.onOptionsItemSelected(this.menuItem);
    }

    public MenuItemClickListener(CctvFragment fragment, MenuItem menuItem) {
        this.activity = fragment;
        this.menuItem = menuItem;
    }
}
