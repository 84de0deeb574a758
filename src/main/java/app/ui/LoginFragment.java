/*
 * Drives a login screen offering email, LINE and Google sign-in. Each method starts in onClick and
 * finishes in onActivityResult, chosen by request code: 1001 for the email page, 9001 for Google
 * and 9002 for LINE. onCreateView must run before any click, because it wires the buttons and
 * builds the Google client and the LINE client those paths use. A Google result is exchanged for a
 * Firebase credential and passed to a completion listener. LINE and email success end in
 * vGoToHome, which returns RESULT_OK to the host activity and closes it.
 */
package app.ui;

import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.LineAccessToken;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fragments.FM_More_Login_Email;

import app.dialog.AlertDialogFragment;
import app.dialog.InfoAlertDialog;
import app.dialog.ProgressDialogFragment;
import app.etc.sync.LoginManager;
import app.main.widget.LineAuthUtils;

import java.util.Arrays;

public class LoginFragment extends BaseFragment  implements View.OnClickListener {
    public ProgressDialogFragment loadingDialog;
    /**
     * Set in onAttach and shared statically across instances; onClick and onCreateView read it, so
     * both rely on the fragment having been attached.
     */
    public static Context context;

    public Button emailButton = null;
    public Button lineButton = null;
    public Button googleButton = null;

    public FirebaseAuth auth;

    public GoogleSignInClient googleClient;

    /**
     * When false, Google sign-in shows no progress dialog and dismissProgress does nothing.
     */
    public boolean showProgress = true;


    /**
     * Built in onCreateView from channelId; because it is static, a later instance replaces the
     * client built by an earlier one.
     */
    public static LineApiClient lineAuthApi;
    public String channelId = "YOUR_LINE_CHANNEL_ID";

    /**
     * Clearing loadingDialog after the dismissal makes repeated calls harmless; the state-loss
     * variant lets the dismissal go through even after the host has saved its state.
     */
    public void dismissProgress() {
        if (!showProgress) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A plain if, apart from the chain below: the email page reports success as RESULT_OK
        // under 1001, and any other result leaves this screen open.
        if ((requestCode == 1001) && (resultCode == Activity.RESULT_OK)) {
            vGoToHome();
        }

        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when Google sign-in did not succeed, which sends
            // control to the catch block.
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                account.getId();
                // A token is present because the options built in onCreateView request one with
                // the web client id, and Firebase needs it to build the credential.
                String idToken = account.getIdToken();
                if(showProgress)
                {
                    loadingDialog = ProgressDialogFragment.showWithMessage(getFragmentManager(), "登入中");
                }

                AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                // Passing the activity ties the listener to its lifecycle, so it is dropped if the
                // activity stops first; the listener gets this fragment to finish the flow.
                auth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new EmailLoginCompleteListener(this));

            } catch (ApiException e) {
                // A network failure gets a short no-connection alert; any other status shows the
                // service error dialog with the exception message as its remarks.
                if(e.getStatusCode() == CommonStatusCodes.NETWORK_ERROR)
                {
                    AlertDialogFragment.Show(getFragmentManager(), R.string.no_connection);
                }else{
                    vAlertDialog(false, getString(R.string.more_login_email_error_service_title),
                            getString(R.string.more_login_email_error_service), e.getMessage());
                }
                String error = "Google sign in failed e=" + e;

            }
        }
        else if(requestCode == 9002){
            LineLoginResult result = LineAuthUtils.parseLoginResult(data);
            // 0 = success, 1 = cancelled, otherwise error
            switch (result.getResponseCode().ordinal()) {
                case 0:
                    LineAccessToken accessToken = result.getLineCredential().getAccessToken();
                    // Login type 1 is set on the shared manager in memory and also saved, so the
                    // running app and later launches both see it before the screen closes.
                    LoginManager.getInstance().loginType = 1;
                    LoginManager.getInstance().saveLoginType(1);
                    vGoToHome();
                    break;
                // A cancelled LINE login does nothing, and the user stays on this screen.
                case 1:
                    break;
                default:
                    vAlertDialog(false, getString(R.string.more_login_email_error_service_title),
                            getString(R.string.more_login_email_error_service),
                            result.getErrorData().getMessage());
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context c) {
        context = c;
        super.onAttach(c);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_close_iv:
                // Finishing without setResult gives the caller the default cancelled result.
                getActivity().finish();
                break;

            case R.id.login_email_btn:
                // 開啟電子信箱登入頁面
                FM_More_Login_Email.Instance().activityResult(this, 1001 ,false);
                break;

            case R.id.login_line_btn:
                try {
                    // Builds a LINE login intent that asks only for the profile scope; any
                    // exception while building or starting it is caught, and the screen stays as
                    // it was.
                    final Context applicationContext = context.getApplicationContext();
                    LineAuthenticationParams.Builder paramsBuilder = new LineAuthenticationParams.Builder();
                    paramsBuilder.scopes(Arrays.asList(Scope.PROFILE));
                    Intent loginIntent = LineAuthUtils.createLoginIntent(applicationContext, channelId, paramsBuilder.build());
                    startActivityForResult(loginIntent, 9002);
                } catch (Exception e) {
                    e.toString();
                }
                break;

            case R.id.login_google_btn:
                // googleClient is created in onCreateView, so this path needs the view to exist.
                Intent signInIntent = googleClient.getSignInIntent();
                startActivityForResult(signInIntent, 9001);
                break;

            case R.id.login_terms_tv:
                // 開啟服務條款頁面
                WebPageFragment.newInstance("https://policy.example/terms").actionActivity(getContext());
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        hideTitle();
        View root = inflater.inflate(R.layout.fm_more_login, container, false);

        root.findViewById(R.id.login_close_iv).setOnClickListener(this);
        emailButton = root.findViewById(R.id.login_email_btn);
        lineButton = root.findViewById(R.id.login_line_btn);
        googleButton = root.findViewById(R.id.login_google_btn);

        emailButton.setOnClickListener(this);
        lineButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);

        auth = FirebaseAuth.getInstance();

        // Requesting the ID token with the web client id is what lets getIdToken return a token in
        // onActivityResult; the email address is requested as well.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleClient = GoogleSignIn.getClient(context, gso);

        final Context applicationContext = context.getApplicationContext();

        // build the LINE API client
        final String channel = channelId;
        // An empty channel id aborts view creation with an exception before any LINE client is
        // built.
        if (TextUtils.isEmpty(channel)) {
            throw new IllegalArgumentException("channel id is empty");
        }
        final Context appContext = applicationContext.getApplicationContext();
        lineAuthApi = new LineApiClientBuilder(appContext, channel).build();

        TextView termsBtn = root.findViewById(R.id.login_terms_tv);
        termsBtn.setOnClickListener(this);
        SpannableString text = new SpannableString(getResources()
                .getString(R.string.more_login_terms_btn));
        // Colors the characters at indexes 15 through 18 of the terms string; setSpan throws if
        // that string is shorter than 19 characters.
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login_terms)),
                15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsBtn.setText(text, TextView.BufferType.SPANNABLE);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * With useListener true, the dialog's button sends the user home; otherwise the dialog only
     * shows the message and remarks. Every call in this class passes false.
     */
    public final void vAlertDialog(boolean useListener, String title, final String message, String remarks) {
        if (useListener) {
            InfoAlertDialog.showWithListener(getFragmentManager(), title, message, new InfoAlertDialog.InfoAlertListener() {
                @Override
                public String getButtonText(boolean isLoggedIn) {
                    return null;
                }

                @Override
                public void onButtonClicked(boolean isLoggedIn) {
                    vGoToHome();
                }
            });
        } else {
            InfoAlertDialog.showWithRemarks(getFragmentManager(), title, message, remarks);
        }
    }

    /**
     * Returns RESULT_OK with an empty intent to whatever started the host activity, then finishes
     * it; it must run while the fragment is attached, because getActivity is null otherwise.
     */
    public final void vGoToHome() {
        Intent data = new Intent();
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
