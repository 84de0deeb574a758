/*
 * Closes the account screen's activity once run. With hasResult it first sets result code 1001
 * with an empty Intent, so the caller's onActivityResult sees it. Otherwise it finishes without a
 * result, which requires the host activity to be a FragmentActivityBase.
 */
package app.ui;

import android.content.Intent;

import com.lorrinor.ezetc.activity.FragmentActivityBase;

/**
 * Logs out of LINE (lineAuthApi.logout()) and then finishes the host activity.
 */
public class ActivityFinisher implements Runnable {

    public final AccountFragment host;
    public final boolean hasResult;

    public ActivityFinisher(AccountFragment host, boolean hasResult) {
        this.host = host;
        this.hasResult = hasResult;
    }

    @Override
    public void run() {
        host.lineAuthApi.logout();
        if (hasResult) {
            Intent result = new Intent();
            host.getActivity().setResult(1001, result);
            host.getActivity().finish();
        } else {
            ((FragmentActivityBase) host.getActivity()).finish();
        }
    }

}
