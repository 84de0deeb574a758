/*
 * Polls for the network while the attraction page is offline. During the countdown it checks
 * connectivity on ticks that land on a multiple of 5 seconds. As soon as the network is back, it
 * cancels the activity's timer, clears timerStarted, reloads the web view and swaps it back in for
 * the player view. When the countdown ends, it either does the same reload or shows the
 * no-connection dialog and starts the activity's countdown again.
 */
package app.listeners;

import android.os.CountDownTimer;
import android.view.View;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.activity.AttractionActivity;
import com.lorrinor.ezetc.utility.Utility;

import app.dialog.AlertDialogFragment;

/**
 * 處理無網路或網路中斷處理
 */

public class NetworkRetryTimer extends CountDownTimer {
    public final AttractionActivity activity;

    public NetworkRetryTimer(AttractionActivity _activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = _activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The cast binds before the division. Example: 20000 ms gives 20, and 20 % 5 is 0, so the
        // check runs; 19990 ms gives 19, so that tick is skipped.
        if ((int) millisUntilFinished / 1000 % 5 == 0) {        // 每5秒
            if (Utility.IsNetworkAvailable(activity)) {         // 檢查網路, 沒網路直接不檢查第2步
                // This cancels whatever timer the activity currently holds in its shared
                // countDownTimer field.
                activity.countDownTimer.cancel();
                activity.timerStarted = false;
                activity.webView.reload();                      // 重新載入
                activity.webView.setVisibility(View.VISIBLE);
                activity.playerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFinish() {
        // 重試時間到, 無法繼續重試
        activity.timerStarted = false;
        activity.countDownTimer.cancel();

        if (!Utility.IsNetworkAvailable(activity)) {          // 檢查網路, 沒網路直接不檢查第2步
            // 僅僅網路無法連線才顯示此Dialog
            AlertDialogFragment.Show(activity.getSupportFragmentManager(), R.string.no_connection);
            // Starting the countdown again lets the no-network cycle repeat until a check
            // succeeds.
            AttractionActivity.startCountdown(activity);
        } else {
            activity.webView.reload();                      // 重新載入
            activity.webView.setVisibility(View.VISIBLE);
            activity.playerView.setVisibility(View.GONE);
        }
    }
}
