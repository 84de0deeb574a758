/*
 * Starts the given animation on the owner's screenshot button and makes the button visible.
 */
package app.ui;

import android.view.View;
import android.view.animation.AnimationSet;

public class ShowAnimationRunnable implements Runnable {

    public final AttractionInfoFragment owner;
    public final AnimationSet animation;

    public ShowAnimationRunnable(AttractionInfoFragment owner, AnimationSet animation) {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public void run() {
        owner.screenshotButton.startAnimation(animation);
        owner.screenshotButton.setVisibility(View.VISIBLE);
    }
}
