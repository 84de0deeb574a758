/*
 * Restores the car-mode exit rows once a transition has run. The constructor captures the
 * fragment, a list and three layout params. Only onTransitionEnd acts: it refills the exit list
 * from that list, gives each row back its saved params, then clears the fragment's layoutAnimating
 * flag.
 */
package app.ui;

import android.view.ViewGroup;

import androidx.transition.Transition;

import java.util.ArrayList;

public class LayoutRestoreListener implements Transition.TransitionListener {
    public final CarModeFragment owner;
    public final ArrayList pois;
    public final ViewGroup.LayoutParams rowOneParams;
    public final ViewGroup.LayoutParams rowTwoParams;
    public final ViewGroup.LayoutParams rowThreeParams;

    public LayoutRestoreListener(CarModeFragment f, ArrayList list, ViewGroup.LayoutParams lp, ViewGroup.LayoutParams lp2, ViewGroup.LayoutParams lp3) {
        this.owner = f;
        this.pois = list;
        this.rowOneParams = lp;
        this.rowTwoParams = lp2;
        this.rowThreeParams = lp3;
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    /**
     * Start, pause, resume and cancel are empty, so layoutAnimating goes back to false only here.
     * The rows are refilled before their sizes are reset.
     */
    @Override
    public void onTransitionEnd(Transition transition) {
        CarModeFragment carModeFragment = this.owner;
        ArrayList list = this.pois;
        int v = CarModeFragment.DEFAULT_VALUE;
        carModeFragment.populateExitList(list);
        this.owner.exitRowOne.setLayoutParams(this.rowOneParams);
        this.owner.exitRowTwo.setLayoutParams(this.rowTwoParams);
        this.owner.exitRowThree.setLayoutParams(this.rowThreeParams);
        this.owner.layoutAnimating = false;
    }
}
