/*
 * Builds the add button of a FloatingActionsMenu. syncFromMenu copies the menu's add-button plus
 * color, normal and pressed colors and stroke flag into this button before the base class syncs.
 * getIconDrawable wraps the base icon in a RotatingDrawable stored on the menu and adds its
 * rotation animators to the menu's expand and collapse animator sets.
 */
package app.main.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.OvershootInterpolator;

import android.animation.ObjectAnimator;

import com.lorrinor.widget.FloatingActionsMenu;

public class MenuIconDrawableFactory extends FloatingActionBase {

    public final FloatingActionsMenu menu;

    public MenuIconDrawableFactory(FloatingActionsMenu menu, Context context) {
        super(context);
        this.menu = menu;
    }

    @Override
    public void syncFromMenu() {
        this.plusColor = this.menu.addButtonPlusColor;
        this.colorNormal = menu.addButtonColorNormal;
        this.colorPressed = menu.addButtonColorPressed;
        strokeVisible = this.menu.addButtonStrokeVisible;
        super.syncFromMenu();
    }

    @Override
    public Drawable getIconDrawable()
    {
        // Each call replaces menu.rotatingDrawable and adds another pair of animators to the
        // menu's sets, so repeated calls leave several animators in each set.
        menu.rotatingDrawable = new FloatingActionsMenu.RotatingDrawable(super.getIconDrawable());

        // Create the rotations (down is clockwise, up is counter-clockwise)
        OvershootInterpolator interpolator = new OvershootInterpolator();
        // Expanding turns the icon from 0 to 135 degrees and collapsing turns it back. The
        // overshoot interpolator swings past the target angle before settling.
        ObjectAnimator up   = ObjectAnimator.ofFloat(menu.rotatingDrawable, "rotation", 135f, 0f);
        ObjectAnimator down = ObjectAnimator.ofFloat(menu.rotatingDrawable, "rotation", 0f, 135f);
        up.setInterpolator(interpolator);
        down.setInterpolator(interpolator);
        menu.expandAnimation.play(down);
        menu.collapseAnimation.play(up);

        return menu.rotatingDrawable;
    }
}
