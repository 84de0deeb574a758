/*
 * Countdown timer for a delayed screenshot. Each tick shows the remaining whole seconds, and when
 * it finishes it clears the label, plays the shutter sound and saves the screenshot.
 */
package app.ui;

import android.os.CountDownTimer;
import android.view.View;

public class CountdownTickTimer extends CountDownTimer {

    public final AttractionInfoFragment owner;

    public CountdownTickTimer(AttractionInfoFragment owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner=owner;
    }

    @Override
    public void onFinish() {
        owner.countdownRunning = false;
        owner.timeSecondsText.setText("");
        owner.timeSecondsText.setVisibility(View.GONE);
        owner.playShutterSound();
        owner.saveScreenshot();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example with delaySeconds 3: 2999 ms gives 2+1=3, 3000 gives 3-1+1=3, 1500 gives 2, 400
        // gives 1. The label never shows 0 or 4.
        int seconds =(int)(millisUntilFinished/1000);
        if (seconds == owner.delaySeconds)
            seconds--;
        seconds+=1;
        String text = seconds + "";
        owner.timeSecondsText.setText(text);
    }
}
