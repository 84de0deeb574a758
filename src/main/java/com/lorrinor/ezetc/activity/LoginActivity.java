/*
 * Shows a login choice screen with a close icon, an email button and a LINE button. The email
 * button only shows a progress dialog. The LINE button starts a LINE login under request code
 * 9002, and onActivityResult shows a short toast and closes the screen when the result's ordinal
 * is 0. onCreate builds a LINE client and keeps it in a static field.
 */
package com.lorrinor.ezetc.activity;

import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.LineAccessToken;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ProgressDialogFragment;
import app.main.widget.LineAuthUtils;

import com.lorrinor.ezetc.R;

import java.util.Arrays;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    public Button mEmailBtn=null;
    public Button mLineBtn=null;
    /**
     * When false, taps on the email button return without showing the dialog.
     */
    public boolean loginEnabled = true;
    public String channelId="YOUR_LINE_CHANNEL_ID";
    public static LineApiClient lineApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.login_close_iv).setOnClickListener(this);
        mEmailBtn = (Button)findViewById(R.id.login_email_btn);
        mLineBtn = (Button)findViewById(R.id.login_line_btn);
        mEmailBtn.setOnClickListener(this);
        mLineBtn.setOnClickListener(this);

        final Context applicationContext = this.getApplicationContext();

        final String channelId = this.channelId;
        // An empty channel id stops onCreate with an exception before the LINE client is built.
        if (TextUtils.isEmpty(channelId)) {
            throw new IllegalArgumentException("channel id is empty");
        }

        final Context context = applicationContext.getApplicationContext();
        // Replaces the static client each time this activity is created.
        lineApi = new LineApiClientBuilder(context, channelId).build();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.login_close_iv:
                finish();
                break;
            case R.id.login_email_btn:

                // The dialog is added through the support fragment manager only while loginEnabled
                // is true.
                if(!loginEnabled)
                    return;

                ProgressDialogFragment.showWithMessage(getSupportFragmentManager(), "登入中");

                break;
            case R.id.login_line_btn:

                String channelId = this.channelId;
                try {
                    LineAuthenticationParams.Builder paramsBuilder = new LineAuthenticationParams.Builder();
                    paramsBuilder.scopes(Arrays.asList(Scope.PROFILE));
                    // Uses this activity as the context and asks for the profile scope only; the
                    // result returns under 9002.
                    final Intent loginIntent =
                            LineAuthUtils.createLoginIntent(
                                    this, channelId, paramsBuilder.build());
                    startActivityForResult(loginIntent, 9002);
                } catch (Exception ex){
                    ex.toString();
                }

            // After the LINE case, control falls through to here, and default only breaks.
            default:
                break;
        }
    }

    /**
     * onStart and onStop add nothing to the superclass behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 9002){
            LineLoginResult result = LineAuthUtils.parseLoginResult(data);
            // switch on the ordinal of the LINE response code
            switch (result.getResponseCode().ordinal()){
                case 0:
                    // For ordinal 0, the access token is read but not kept, a short toast is shown
                    // and the screen closes; ordinal 1 and all other codes leave the screen open.
                    LineAccessToken LoginResultAccessToken = result.getLineCredential().getAccessToken();
                    //Line登入成功
                    Toast.makeText(this, "登入成功", Toast.LENGTH_SHORT).show();
                    finish();

                    break;
                case 1:
                    break;
                default:
                    result.getErrorData().toString();
                    break;
            }
        }
    }
}
