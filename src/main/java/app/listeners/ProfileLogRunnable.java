/*
 * Shows the signed-in LINE user's display name and user ID as the status text. It first confirms
 * that a current access token can be read, then fetches the profile through the activity's static
 * lineApi client.
 */
package app.listeners;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

import com.lorrinor.ezetc.activity.FirebaseUIActivity;

public class ProfileLogRunnable implements Runnable {
    public final FirebaseUIActivity activity;

    public ProfileLogRunnable(FirebaseUIActivity _activity) {
        activity = _activity;
    }

    @Override
    public void run() {
        LineApiResponse<LineAccessToken> ts;
        LineProfile profile;
        String status;

        ts = FirebaseUIActivity.lineApi.getCurrentAccessToken();
        // Both lineApi calls report failure through the response's isSuccess instead of throwing.
        // A failed token read or profile fetch leaves the status unchanged.
        if (ts.isSuccess()) {
            ts.getResponseData().toString();
            LineApiResponse<LineProfile> pr = FirebaseUIActivity.lineApi.getProfile();
            if (pr.isSuccess()) {
                profile = pr.getResponseData();
                status = profile.getDisplayName() + " : " + profile.getUserId();
                activity.showStatus(status);
            }
        } else {
            ts.getErrorData().toString();
        }
    }
}
