package com.lorrinor.ezetc.activity;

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
import c.j.b.d_2;
import c.j.b.m_2;
import c.j.b.p.c_2;
import c.j.b.q.i.g_2;

import com.lorrinor.ezetc.R;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Login screen with email and LINE buttons; only a successful LINE result closes it.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    public Button mEmailBtn=null;
    public Button mLineBtn=null;
    public boolean loginEnabled = true;
    public String channelId="YOUR_LINE_CHANNEL_ID";
    /**
     * Static and shared by all instances. Each onCreate replaces it, and it is built only from the
     * application context.
     */
    public static c.j.b.o.a lineApi;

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
        // An empty channel id aborts onCreate with an exception, so the screen never opens.
        if (TextUtils.isEmpty(channelId)) {
            throw new IllegalArgumentException("channel id is empty");
        }

        final Context context = applicationContext.getApplicationContext();
        final Uri openIdDiscoveryDocUrl = Uri.parse("https://access.line.me/.well-known/openid-configuration");
        final Uri apiBaseUrl = Uri.parse("https://api.line.me/");
        c.j.b.q.c_2.a(context);
        final c.j.b.q.i.d_2 tokenProvider = new c.j.b.q.i.d_2(
                context,
                openIdDiscoveryDocUrl,
                apiBaseUrl
        );
        final g_2 profileProvider =
                new g_2(context, apiBaseUrl);
        c.j.b.o.b.e_2 lineAuthClient = new c.j.b.o.b.e_2(
                channelId,
                tokenProvider,
                profileProvider,
                new c.j.b.q.a(context, channelId));
        lineApi = (c.j.b.o.a) Proxy.newProxyInstance(
                c.j.b.o.b.e_2.class.getClassLoader(),
                new Class[]{c.j.b.o.a.class},
                new c.j.b.o.b.d_2(lineAuthClient, (byte) 0));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.login_close_iv:
                finish();
                break;
            case R.id.login_email_btn:

                // While loginEnabled is false, taps on the email button do nothing.
                if(!loginEnabled)
                    return;

                ProgressDialogFragment.showWithMessage(getSupportFragmentManager(), "登入中");

                break;
            case R.id.login_line_btn:

                String channelId = this.channelId;
                try {
                    c.j.b.p.b_2.c_2 paramsBuilder = new c.j.b.p.b_2.c_2();
                    paramsBuilder.a = Arrays.asList(new m_2[]{m_2.c});
                    final Intent loginIntent =
                            LineAuthUtils.createLoginIntent(
                                    this, channelId, paramsBuilder.a());
                    // Request code 9002 must match the check in onActivityResult.
                    startActivityForResult(loginIntent, 9002);
                } catch (Exception ex){
                    ex.toString();
                }

            default:
                break;
        }
    }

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
            c_2 result= LineAuthUtils.parseLoginResult(data);
            // switch on the ordinal of the LINE response code
            switch (result.a.ordinal()){
                case 0:
                    d_2 LoginResultAccessToken= result.e.a_4;
                    //Line登入成功
                    Toast.makeText(this, "登入成功", Toast.LENGTH_SHORT).show();
                    // Closing here returns the user to the caller after LINE login succeeds.
                    finish();

                    break;
                case 1:
                    break;
                default:
                    result.f.toString();
                    break;
            }
        }
    }
}
