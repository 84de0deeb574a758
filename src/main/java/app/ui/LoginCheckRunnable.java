/*
 * Checks whether the user is still signed in and reports the outcome to MoreFragment's handler.
 * Type 1 logins are checked through the LINE SDK token and profile calls on LoginManager.callback;
 * types 0 and 2 through the auth object's current user, who must have a verified email.
 */
package app.ui;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

import com.google.firebase.auth.UserInfo;

import app.etc.sync.LoginManager;

public class LoginCheckRunnable implements Runnable {

    public final MoreFragment fragment;

    public LoginCheckRunnable(MoreFragment moreFragment) {
        this.fragment = moreFragment;
    }

    @Override
    public void run() {
        LoginManager manager = LoginManager.getInstance();
        boolean loginSuccess = false;
        // Any other loginType leaves loginSuccess false and so reports failure.
        switch (manager.loginType){
            case 1:
                LineApiResponse<LineAccessToken> authState = LoginManager.callback.getCurrentAccessToken();
                if (authState.isSuccess()) {
                    authState.getResponseData().toString();
                    LineApiResponse<LineProfile> profile = LoginManager.callback.getProfile();
                    if (profile.isSuccess() && profile.getResponseData() != null) {
                        String name = profile.getResponseData().getDisplayName();
                    }
                    // Success rests only on the token call; the profile lookup's outcome does not
                    // change it.
                    loginSuccess = true;
                } else {
                    authState.getResponseCode().toString();
                }
                break;
            case 0:
            case 2:
                UserInfo user = manager.auth.getCurrentUser();
                if (user != null && user.isEmailVerified()) {
                    loginSuccess = true;
                }
                break;
        }

        // The handler receives message code 0b1100011 on success and 0 on failure.
        if (loginSuccess) {
            fragment.handler.sendEmptyMessage(0b1100011);
        } else {
            fragment.handler.sendEmptyMessage(0);
        }
    }

}
