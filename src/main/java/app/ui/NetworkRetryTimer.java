/*
 * Counts down a retry period for an AttractionFragment and refreshes its list once the network is
 * back, either on a tick or at the end. When the period ends with no network, it shows an alert
 * and asks the fragment to schedule another retry.
 */
package app.ui;

import android.os.CountDownTimer;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.utility.Utility;

import app.dialog.AlertDialogFragment;

public class NetworkRetryTimer extends CountDownTimer
{
	public final AttractionFragment owner;
	public NetworkRetryTimer(AttractionFragment owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onFinish() {
		// Clears the flag before any new retry is scheduled, so scheduleRetry below can set it
		// again.
		owner.retryScheduled = false;
		owner.retryTimer.cancel();
		if(!Utility.IsNetworkAvailable(owner.getContext()))
		{
			AlertDialogFragment.Show(owner.getFragmentManager(), R.string.no_connection);
			AttractionFragment.scheduleRetry(owner);
		}
		else owner.adapter.notifyDataSetChanged();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// The cast applies to the milliseconds before the division, so 15000 ms left gives 15
		// seconds and a check, while 14000 ms gives 14 and none.
		if((int)millisUntilFinished / 1000 % 5 == 0 && Utility.IsNetworkAvailable(owner.getContext()))  // check every 5 seconds
		{
			owner.adapter.notifyDataSetChanged();
			owner.retryScheduled = false;
			owner.retryTimer.cancel();
		}
	}
}
