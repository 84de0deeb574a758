/*
 * Background loop that drives the statistics animation. It posts seekMax messages of type 1, with
 * arg1 counting from 1 to seekMax, and pauses between them so the run takes about seekStep
 * seconds.
 */
package app.ui;

import android.os.Message;

public class ProgressRunnable implements Runnable {
    public final OverallStatisticsFragment fragment;

    public ProgressRunnable(OverallStatisticsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int count = 0;
        try {
            while (true) {
                if (count >= this.fragment.seekMax) {
                    break;
                }
                // For example, seekStep 2 and seekMax 50 give a 40 ms pause per step.
                Thread.sleep((long) ((this.fragment.seekStep * 1000) / this.fragment.seekMax));
                Message msgObj = new Message();
                msgObj.what = 1;
                int count2 = count + 1;
                msgObj.arg1 = count2;
                this.fragment.handler.sendMessage(msgObj);
                count = count2;
            }
        } catch (InterruptedException e) {
            // interrupted: stop the animation
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
