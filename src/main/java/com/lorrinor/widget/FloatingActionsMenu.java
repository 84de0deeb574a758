/*
 * The main button comes from MenuIconDrawableFactory and is added through super.addView, so the
 * overriding addView skips it. Every later child goes above it, starts hidden and gets a fade-in
 * and a fade-out. The expanded flag drives everything: onLayout shows or hides each menu child
 * from it, and collapse clears it, turns off the touch delegate and plays the fade-out.
 */
package com.lorrinor.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.main.widget.ExpandedTouchDelegate;
import app.main.widget.MenuClickListener;
import app.main.widget.MenuIconDrawableFactory;

/**
 * A column of floating action buttons under a main "+" button: a tap on it opens the menu (the
 * buttons fade in and the "+" turns 135 degrees) or closes it.
 */
public class FloatingActionsMenu extends LinearLayout {
    /** Told of the menu; the home screen is its listener. */
    public interface MenuListener {
    }

    /**
     * False at first, so the menu buttons stay hidden until something opens the menu.
     */
    public boolean expanded = false;
    /**
     * Set as this layout's touch delegate in the constructor; collapse turns its enabled flag off.
     */
    public final ExpandedTouchDelegate touchDelegate = new ExpandedTouchDelegate(this);
    public final AnimatorSet expandAnimation = new AnimatorSet().setDuration(300);
    public final AnimatorSet collapseAnimation = new AnimatorSet().setDuration(300);
    public MenuListener listener;
    /**
     * Field initialisers run before the constructor body, so these defaults are already in place
     * when the constructor calls syncFromMenu.
     */
    public int addButtonPlusColor = 0xFFFFFFFF;
    public int addButtonColorNormal = 0xFF1976D2;
    public int addButtonColorPressed = 0xFF0D47A1;
    public boolean addButtonStrokeVisible = true;
    public RotatingDrawable rotatingDrawable;
    public final MenuIconDrawableFactory addButton;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setTouchDelegate(touchDelegate);
        addButton = new MenuIconDrawableFactory(this, context);
        addButton.syncFromMenu();
        addButton.setOnClickListener(new MenuClickListener(this));
        super.addView(addButton, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The menu's buttons go above the main one, hidden until the menu opens. */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // Inserting at the main button's index pushes it down, so it always stays last: with two
        // menu buttons already added, the third goes in at index 2 and the main button moves to 3.
        super.addView(child, indexOfChild(addButton), params);
        // Starts transparent and gone, so a closed menu shows only the main button, and the
        // fade-in raises it to full opacity.
        child.setAlpha(0f);
        child.setVisibility(GONE);
        // Each child adds one animator to both sets, so all the children fade together over the
        // set's 300 ms.
        expandAnimation.play(ObjectAnimator.ofFloat(child, "alpha", 0f, 1f));
        collapseAnimation.play(ObjectAnimator.ofFloat(child, "alpha", 1f, 0f));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Visibility is reset from expanded on every layout, which is why collapse calls
            // requestLayout after it clears the flag.
            if (child != addButton) child.setVisibility(expanded ? VISIBLE : GONE);
        }
        super.onLayout(changed, l, t, r, b);
    }

    public void collapse() {
        // Does nothing when the menu is already closed, so a repeated call can't restart the
        // fade-out.
        if (expanded) {
            expanded = false;
            touchDelegate.enabled = false;
            // Cancelling the expand set first stops a half-run fade-in from competing with the
            // fade-out.
            expandAnimation.cancel();
            collapseAnimation.start();
            requestLayout();
        }
    }

    /** The "+" of the main button, turned by the menu's animations. */
    public static class RotatingDrawable extends LayerDrawable {
        /**
         * Degrees, applied around the bounds' centre when drawing, so the wrapped drawable keeps
         * its size and position.
         */
        private float rotation;

        public RotatingDrawable(Drawable drawable) {
            super(new Drawable[] {drawable});
        }

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
            // invalidateSelf asks the host to redraw, so an ObjectAnimator driving the rotation
            // property through this getter and setter animates the icon.
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            // Saving and restoring the canvas keeps the rotation to this drawable, so later
            // drawing on the same canvas isn't turned.
            canvas.save();
            canvas.rotate(rotation, getBounds().centerX(), getBounds().centerY());
            super.draw(canvas);
            canvas.restore();
        }
    }
}
