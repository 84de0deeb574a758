/*
 * Collapses an expanded menu through its own collapse(). Expansion is done here instead, by
 * setting the menu's fields directly and starting its expand animation.
 */
package app.main.widget;

import android.view.View;

import app.ui.HomeFragment;

import com.lorrinor.widget.FloatingActionsMenu;

/**
 * OnClickListener to open/close the menu.
 */
public class MenuClickListener implements View.OnClickListener {

    public final FloatingActionsMenu menu;

    public MenuClickListener(FloatingActionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        if (menu.expanded) {
            menu.collapse();
        } else if (!menu.expanded) {
            // The touch delegate is enabled so the shown buttons can receive taps. The collapse
            // animation is cancelled before expanding so the two rotations do not run at once, and
            // the layout request then places the buttons.
            menu.expanded = true;
            menu.touchDelegate.enabled = true;
            menu.collapseAnimation.cancel();
            menu.expandAnimation.start();
            menu.requestLayout();
            FloatingActionsMenu.MenuListener listener = menu.listener;
            if (listener != null) {
                HomeFragment fragment = (HomeFragment) listener;
            }
        }
    }
}
