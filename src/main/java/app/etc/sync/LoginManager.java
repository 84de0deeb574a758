/*
 * Holds a lazily created singleton with the current activity, a login type and a FirebaseAuth
 * handle, and persists the login type in private SharedPreferences.
 */
package app.etc.sync;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.linecorp.linesdk.api.LineApiClient;

public class LoginManager {

    public static LoginManager instance;
    public Activity activity = null;
    public int loginType = -1;
    public static LineApiClient callback;

    public FirebaseAuth auth;

    public static LoginManager getInstance(){
        if(instance==null)
            instance = new LoginManager();
        return instance;
    }

    /**
     * activity must be set first; apply writes the value under "LoginType" in the "LoginData" file
     * without waiting for the disk.
     */
    public void saveLoginType(int type){
        SharedPreferences.Editor editor = activity.getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit();
        editor.putInt("LoginType",type);
        editor.apply();
    }
}
