/*
 * Runs on the handler's thread and animates two seek bars on the statistics fragment. Each message
 * of type 1 carries a step number in arg1, and every shown value is scaled by arg1/seekMax, so at
 * arg1 == seekMax the bars show the full totals and rates.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

public class ProgressHandler extends Handler {
    public final OverallStatisticsFragment fragment;

    public ProgressHandler(OverallStatisticsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // For example, totalFee 500, seekMax 50 and arg1 10 give a thumb text of 100.
                this.fragment.mileSeekBar.setThumbText(String.valueOf((int) ((this.fragment.totalFee * msg.arg1) / this.fragment.seekMax)));
                this.fragment.mileSeekBar.setProgress((int) ((this.fragment.mileRate * msg.arg1) / this.fragment.seekMax));
                this.fragment.mileSeekBar.setPercentText(String.valueOf((int) ((this.fragment.mileRate * msg.arg1) / this.fragment.seekMax)) + "%");
                this.fragment.feeSeekBar.setThumbText(String.valueOf((this.fragment.totalCount * msg.arg1) / this.fragment.seekMax));
                this.fragment.feeSeekBar.setProgress((int) ((this.fragment.paymentRate * msg.arg1) / this.fragment.seekMax));
                this.fragment.feeSeekBar.setPercentText(String.valueOf((int) ((this.fragment.paymentRate * msg.arg1) / this.fragment.seekMax)) + "%");
            default:
        }
    }
}
