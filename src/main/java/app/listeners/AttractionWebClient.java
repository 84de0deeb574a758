/*
 * Decides what follows each finished page load in the attraction web view. With no network, it
 * marks the activity not ready, starts the activity's countdown and shows the no-connection
 * dialog. Otherwise it marks the activity ready and arms a 30-second reload timer in the
 * activity's shared countDownTimer field.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.activity.AttractionActivity;
import com.lorrinor.ezetc.utility.Utility;

import app.dialog.AlertDialogFragment;

/**
 * 處理webView 的事件
 */

public class AttractionWebClient extends WebViewClient {
    public final AttractionActivity activity;

    public AttractionWebClient(AttractionActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // 頁面載入結束, 有可能沒網路也會自動停止載入(意即載入錯誤頁面), 需要檢查網路狀態.
        if (!Utility.IsNetworkAvailable(activity)) {
            activity.ready = false;
            AttractionActivity.startCountdown(activity);
            AlertDialogFragment.Show(activity.getSupportFragmentManager(), R.string.no_connection);
        } else {
            if (!activity.ready) activity.ready = true;
            // paused works as a guard so that only one reload timer is armed at a time.
            // ReloadTimeoutTimer clears the flag and reloads when it fires, and that reload's
            // finish arms the next timer, so the page reloads about every 30 s while online.
            if (!activity.paused) {
                activity.paused = true;
                activity.countDownTimer = new ReloadTimeoutTimer(activity, 30000, 1000);
                activity.countDownTimer.start();
            }
        }
    }
}
