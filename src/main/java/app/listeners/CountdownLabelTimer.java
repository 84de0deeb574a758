/*
 * Drives the on-screen countdown label of the attraction activity and, when time runs out, hides
 * the label, plays the shutter sound and saves a screenshot.
 */
package app.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.lorrinor.ezetc.activity.AttractionActivity;

public class CountdownLabelTimer extends CountDownTimer {
    public final AttractionActivity activity;

    public CountdownLabelTimer(AttractionActivity _activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = _activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int s = (int) (millisUntilFinished / 1000);
        // Example: with pickedSeconds 5, a tick at 5000 ms gives s 5, which is lowered to 4, so
        // the label shows 5. A tick at 3990 ms gives s 3, and the label shows 4.
        if (s == activity.pickedSeconds) --s;
        String txt = "" + (s + 1);
        activity.timeText.setText(txt);
    }

    @Override
    public void onFinish() {
        // The label is cleared and hidden before the shutter sound and saveScreenshot run.
        activity.countingDown = false;
        activity.timeText.setText("");
        activity.timeText.setVisibility(View.GONE);
        activity.playShutterSound();
        activity.saveScreenshot();
    }
}
