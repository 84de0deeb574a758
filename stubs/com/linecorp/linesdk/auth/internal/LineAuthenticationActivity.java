/*
 * Stand-in for the LINE SDK's login screen (a sign-in service, not rebuilt): there is no LINE app
 * or server here, so every login ends at once as cancelled.
 */
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineAuthenticationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ends every login as CANCEL in onCreate, where the SDK's activity opens LINE or a
        // browser.
        setResult(RESULT_CANCELED, new Intent().putExtra("authentication_result",
                new LineLoginResult(LineApiResponseCode.CANCEL, new LineApiError(-1, "LINE login is not available"))));
        finish();
    }
}
