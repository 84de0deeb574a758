/*
 * Runs a test screen that signs users in and out of Firebase with Google accounts, email and
 * password, and LINE, and shows the outcome in two text views. Button taps in onClick start each
 * flow. Google and LINE logins come back through onActivityResult under request codes 9001 and
 * 9002, while email flows hand their tasks to listener classes. Between onStart and onStop,
 * Firebase sign-in changes reach onAuthStateChanged, which shows a status line and refreshes the
 * user details through updateUserInfo. Status text goes through showStatus and StatusUpdater, so
 * it is posted to the UI thread whatever thread calls it.
 */
package com.lorrinor.ezetc.activity;

import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.LineAccessToken;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.EmailSignInListener;
import app.listeners.GoogleLogoutListener;
import app.listeners.GoogleRevokeListener;
import app.listeners.LineLogoutRunnable;
import app.listeners.LoginCompleteListener;
import app.listeners.PasswordResetListener;
import app.listeners.ProfileLogRunnable;
import app.listeners.ProgressFailureListener;
import app.listeners.RegisterCompleteListener;
import app.main.widget.LineAuthUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lorrinor.ezetc.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class FirebaseUIActivity extends AppCompatActivity implements View.OnClickListener, FirebaseAuth.AuthStateListener {

    /**
     * Set in onCreate; every Firebase sign-in, sign-out and listener registration below goes
     * through this instance.
     */
    public FirebaseAuth firebaseAuth;
    /**
     * Refreshed from firebaseAuth only by updateUserInfo, each time it runs.
     */
    public FirebaseUser currentUser;

    /**
     * Status line, written by StatusUpdater on the UI thread.
     */
    public TextView resultText;
    /**
     * User details written by updateUserInfo; an empty string clears it.
     */
    public TextView infoText;

    public ProgressBar progressBar;
    public Button googleLoginButton;
    public Button googleLogoutButton;

    public GoogleSignInClient googleSignInClient;

    public EditText emailInput;
    public EditText passwordInput;

    public Button emailLoginButton;
    public Button emailRegisterButton;
    public Button forgotPasswordButton;

    public Button lineLoginButton;

    /**
     * Passed to the LINE client builder and to the LINE login intent; onCreate throws if it is
     * empty.
     */
    public String channelId="YOUR_LINE_CHANNEL_ID";
    /**
     * Set when an email login starts and cleared at the top of updateUserInfo, so it is true only
     * between that tap and the next user info refresh.
     */
    public boolean emailLoginPending = false;
    /**
     * Set when a LINE login is launched and not cleared in this class; while it is true, the email
     * logout button runs LineLogoutRunnable instead of a Firebase sign-out.
     */
    public boolean lineLoginPending = false;

    /**
     * Static, so it outlives this activity and is replaced on each onCreate; LoginActivity has its
     * own separate field with the same name.
     */
    public static LineApiClient lineApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebase_ui);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        resultText = (TextView) findViewById(R.id.tv_res);

        googleLoginButton = (Button) findViewById(R.id.btn_google_login);
        googleLogoutButton = (Button) findViewById(R.id.btn_google_logout);

        emailInput     = (EditText)findViewById(R.id.edt_email);
        passwordInput  = (EditText)findViewById(R.id.edt_password);
        emailLoginButton = (Button)findViewById(R.id.email_login);
        emailRegisterButton = (Button)findViewById(R.id.email_register);
        forgotPasswordButton = (Button)findViewById(R.id.email_forgetpw);

        lineLoginButton = (Button)findViewById(R.id.btn_line_login);
        lineLoginButton.setOnClickListener(this);
        infoText = (TextView)findViewById(R.id.tv_info);

        forgotPasswordButton.setOnClickListener(this);
        emailRegisterButton.setOnClickListener(this);
        emailLoginButton.setOnClickListener(this);
        googleLoginButton.setOnClickListener(this);
        googleLogoutButton.setOnClickListener(this);

        // onActivityResult turns the ID token requested here with the web client id into a
        // Firebase credential; without requestIdToken, getIdToken returns null there.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);
        firebaseAuth = FirebaseAuth.getInstance();

        final Context applicationContext = this.getApplicationContext();

        final String channelId = this.channelId;
        // An empty channel id stops onCreate with an exception before any LINE client is built.
        if (TextUtils.isEmpty(channelId)) {
            throw new IllegalArgumentException("channel id is empty");
        }

        final Context context = applicationContext.getApplicationContext();
        // The client is built with the application context, not the activity, and kept in the
        // static field.
        lineApi = new LineApiClientBuilder(context, channelId).build();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 is the code the Google login button starts the sign-in intent with.
        if (requestCode == 9001) {
            // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String userName = account.getId();
                String token = account.getIdToken();

                // The bar stays visible until something calls hideProgress, either directly or
                // through showStatus.
                showProgress();

                // Firebase receives the Google ID token with a null access token. The sign-in task
                // goes to EmailSignInListener, and a successful sign-in also reaches
                // onAuthStateChanged.
                AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
                firebaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener(this, new EmailSignInListener(this));

            } catch (ApiException ex) {
                // Google Sign In failed, update UI appropriately
                String msg = "Google sign in failed e=" + ex;

                // Puts the exception's text in the status line and hides the progress bar.
                showStatus(ex.toString());
            }
        } else if( requestCode == 9002){
            // 9002 is the LINE login button's request code; LineAuthUtils.parseLoginResult reads
            // the LINE result from the returned intent.
            LineLoginResult result = LineAuthUtils.parseLoginResult(data);
            // switch on the ordinal of the LINE response code
            switch (result.getResponseCode().ordinal()){
                case 0:
                    // For ordinal 0, the access token is read but not kept, and the profile's
                    // display name and user id go to the status line; reading them relies on the
                    // profile scope requested at login.
                    LineAccessToken LoginResultAccessToken = result.getLineCredential().getAccessToken();
                    //Line登入成功
                    showStatus(result.getLineProfile().getDisplayName() + " : " + result.getLineProfile().getUserId());
                    break;
                // Ordinal 1 leaves the screen unchanged; every other code goes to default.
                case 1:
                    break;
                default:
                    result.getErrorData().toString();
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so auth changes update the views only while the
        // activity is started; Firebase also calls the listener once, with the current user, right
        // after registration.
        firebaseAuth.addAuthStateListener(this);
        // Each start launches ProfileLogRunnable on a new thread and hands it this activity.
        new Thread(new ProfileLogRunnable(this)).start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the add in onStart, so no auth callback reaches this activity after it stops.
        firebaseAuth.removeAuthStateListener(this);
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth auth) {
        FirebaseUser user = auth.getCurrentUser();
        String statusText = null;

        if (user != null) {

            // Only a verified email counts as signed in here. An unverified user is signed
            // straight out, which calls this method again with no user and takes the logout
            // branch.
            if(user.isEmailVerified()) {
                statusText = "email " + user.getEmail();

                showStatus(statusText);
            }else{

                firebaseAuth.signOut();

            }

        } else {
            statusText = "email logout";

            // Hides the bar directly, then posts the status the same way showStatus does.
            hideProgress();

            runOnUiThread(new StatusUpdater(FirebaseUIActivity.this, statusText));
        }

        // Runs on every change, signed in or not; it passes the flag's current value, and
        // updateUserInfo then clears the flag.
        updateUserInfo(emailLoginPending);

    }

    public void onClick(View v) {

        // The branch is chosen by the tapped view's id.
        int i = v.getId();
        if (i == R.id.btn_google_login) {
            Intent intent = googleSignInClient.getSignInIntent();
            // The result returns to onActivityResult under 9001.
            startActivityForResult(intent, 9001);

        } else if (i == R.id.btn_google_logout) {
            // signout Firebase（FirebaseUI)
            firebaseAuth.signOut();

            // signOut Google Sigin account
            googleSignInClient.signOut().addOnCompleteListener(this, new GoogleLogoutListener(FirebaseUIActivity.this));

        } else if (i == R.id.btn_google_revokeAccess) {
            // signout Firebase（FirebaseUI)
            firebaseAuth.signOut();

            // revoke Access :Google Signin API
            googleSignInClient.revokeAccess().addOnCompleteListener(this, new GoogleRevokeListener(FirebaseUIActivity.this));

        } else if (i == R.id.email_login) {
            // Set before the sign-in so the next updateUserInfo call receives true; the bar stays
            // visible until a status or an auth change hides it.
            emailLoginPending = true;
            showProgress();

            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();

            if(firebaseAuth != null) {

                // Any current user, from any provider, is signed out before the email sign-in
                // starts; LoginCompleteListener receives the outcome.
                firebaseAuth.signOut();
            }
            firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new LoginCompleteListener(this));

        } else if (i == R.id.email_logout) {
            // After a LINE login has been started here, this button logs out of LINE on a new
            // thread and leaves the Firebase session untouched.
            if(lineLoginPending){

                new Thread(new LineLogoutRunnable(FirebaseUIActivity.this)).start();

            }else {

                firebaseAuth.signOut();
            }

        } else if (i == R.id.email_register) {
            showProgress();
            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();
            // The new account's task goes to RegisterCompleteListener; the field text is passed as
            // typed.
            firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new RegisterCompleteListener(this));

        } else if( i == R.id.email_forgetpw){
            String email = emailInput.getText().toString();
            // The dialog is shown before the request, and both the completion listener and the
            // failure listener receive it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("verifying..");
            progressDialog.show();

            firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener(new PasswordResetListener(this,progressDialog)).addOnFailureListener(new ProgressFailureListener(FirebaseUIActivity.this,progressDialog));


        } else if (i == R.id.btn_line_login){

            String channelId = this.channelId;
            try {
                // email_logout reads this flag to choose between a LINE logout and a Firebase
                // logout.
                lineLoginPending = true;
                LineAuthenticationParams.Builder paramsBuilder = new LineAuthenticationParams.Builder();
                paramsBuilder.scopes(Arrays.asList(Scope.PROFILE));
                // Only the profile scope is requested, with the tapped view's context; the result
                // returns to onActivityResult under 9002.
                final Intent loginIntent =
                        LineAuthUtils.createLoginIntent(
                                v.getContext(), channelId, paramsBuilder.build());
                startActivityForResult(loginIntent, 9002);
            } catch (Exception ex){
                ex.toString();
            }

        }
    }

    /**
     * Both progress helpers skip a null bar, so they can run before onCreate has looked it up.
     */
    public void hideProgress() {
        if (progressBar != null)
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void showProgress() {
        if( progressBar != null)
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the current Firebase user and writes its name, email and uid to infoText, adding the
     * creation day and the last sign-in day when either is known. An unverified user returns early
     * and leaves infoText as it was; no user, or no firebaseAuth, writes an empty string. The
     * emailLoginPending flag is cleared first on every path.
     */
    public final void updateUserInfo(boolean parseFullInfo) {
        emailLoginPending = false;
        String userInfo = "";

        if(firebaseAuth != null) {
            currentUser = firebaseAuth.getCurrentUser();
            if (currentUser != null) {
                if(!currentUser.isEmailVerified())
                    return;

                String displayName = currentUser.getDisplayName();
                String email = currentUser.getEmail();
                String uid = currentUser.getUid();
                long create = currentUser.getMetadata().getCreationTimestamp();
                long lastlogin = currentUser.getMetadata().getLastSignInTimestamp();

                // Both timestamps are milliseconds since the epoch. When both are 0 the dates are
                // left out; when only one is 0, it prints as the epoch day in the longer format.
                if(create == 0 && lastlogin == 0) {

                    userInfo = String.format("Name : %s, Email : %s , Uid : %s ", displayName,
                            email, uid);

                } else {

                    // Each day is formatted with yyyy/MM/dd in the device's default time zone, so
                    // a time of 23:30 UTC shows as the next day on a device east of UTC.
                    userInfo = String.format("Name : %s, Email : %s , Uid : %s \n create : %s, lastlogin : %s ", displayName,
                            email, uid, new SimpleDateFormat("yyyy/MM/dd").format(new Date(create)), new SimpleDateFormat("yyyy/MM/dd").format(new Date(lastlogin)));

                }

            }
        }
        infoText.setText(userInfo);
    }

    /**
     * Hides the bar on the calling thread, then posts the text to resultText on the UI thread
     * through StatusUpdater.
     */
    public final void showStatus(String statusText) {
        hideProgress();
        runOnUiThread(new StatusUpdater(FirebaseUIActivity.this, statusText));
    }
}
