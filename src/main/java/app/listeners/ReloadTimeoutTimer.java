/*
 * One-shot delay that AttractionWebClient starts after each online page load. Ticks do nothing. On
 * finish it clears the activity's paused flag and reloads the web view, which lets the next
 * finished load arm a new timer.
 */
package app.listeners;

import android.os.CountDownTimer;

import com.lorrinor.ezetc.activity.AttractionActivity;

public class ReloadTimeoutTimer extends CountDownTimer {
    public final AttractionActivity activity;

    public ReloadTimeoutTimer(AttractionActivity _activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = _activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.paused = false;
        activity.webView.reload();
    }
}
