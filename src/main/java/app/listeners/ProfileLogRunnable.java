package app.listeners;

import app.social.api.AuthState;
import app.social.api.UserProfile;

import com.lorrinor.ezetc.activity.FirebaseUIActivity;

public class ProfileLogRunnable implements Runnable {
    public final FirebaseUIActivity activity;

    public ProfileLogRunnable(FirebaseUIActivity _activity) {
        activity = _activity;
    }

    /**
     * On success, posts the display name and email. On failure, nothing is posted and the toString
     * results are discarded.
     */
    @Override
    public void run() {
        AuthState ts;
        UserProfile profile;
        String status;

        ts = FirebaseUIActivity.lineApi.getAuthState();
        if (ts.isSuccess()) {
            ts.getData().toString();
            profile = (UserProfile) FirebaseUIActivity.lineApi.getProfile().getData();
            status = profile.displayName + " : " + profile.email;
            FirebaseUIActivity.postStatus(activity, status);
        } else {
            ts.error.toString();
        }
    }
}
