/*
 * Fragment for signing in with an email and password through Firebase Authentication; it also
 * registers unknown addresses and sends reset emails. Typing in either field re-checks whether the
 * next button is enabled. A click checks the password length and calls vEmailSign, which shows a
 * progress dialog and passes the result to onComplete. A verified user is saved as login type 2
 * and the host activity finishes with RESULT_OK. Failures go through vErrorDialog, where a
 * not-found user during sign-in leads to vEmailRegister, which creates the account, requests a
 * verification email and signs out. mAuth is assigned in onCreateView, so every auth call needs
 * the view to exist first.
 */
package com.lorrinor.ezetc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.dialog.AlertDialogFragment;
import app.dialog.InfoAlertDialog;
import app.dialog.ProgressDialogFragment;
import app.dialog.ResetPasswordDialog;
import app.etc.sync.LoginManager;
import app.ui.BaseFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.lorrinor.ezetc.R;

public class FM_More_Login_Email extends BaseFragment implements View.OnClickListener, OnCompleteListener<AuthResult> {
    /**
     * Enabled only while both text fields are non-empty; see vCheckEtLength.
     */
    private Button m_btnNext = null;
    private EditText m_edtAccount = null;
    private EditText m_edtPassword = null;
    private ImageView m_ivPweye = null;
    /**
     * Tracks whether the password is shown as plain text; the eye icon toggles it.
     */
    private boolean bIsShowPw = false;
    private FirebaseAuth mAuth;
    /**
     * 啟動/關閉 dismiss dialog功能
     */
    private boolean _bIsShowProgress = true;
    /**
     * Set by showProgress and cleared by dismissProgress, so a repeated dismiss does nothing.
     */
    private ProgressDialogFragment _dialog;

    /**
     * Takes no arguments, because all state comes from the views and from Firebase at run time.
     */
    public static FM_More_Login_Email Instance() {
        FM_More_Login_Email f = new FM_More_Login_Email();

        return f;
    }

    public FM_More_Login_Email() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Both watchers rerun vCheckEtLength after every edit, so the button state always follows the
     * current text. This must run after the fields are looked up in onCreateView.
     */
    private void setTextWatcher() {
        m_edtAccount.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                vCheckEtLength();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
            }
        });

        m_edtPassword.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                vCheckEtLength();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
            }
        });
    }
    /**
     * With isLogin true, the dialog's button, left or right, calls vGoToHome and closes the
     * activity. Otherwise a remarks dialog shows remainder as extra text, which here carries a
     * Firebase error code or message. The title may be null for untitled notices.
     */
    private void vAlertDialog(boolean isLogin, String title, String Msg, String remainder){
        final boolean bIsLaunch = isLogin;
        if(true == bIsLaunch){
            InfoAlertDialog.showWithListener(getFragmentManager(), title, Msg, new InfoAlertDialog.InfoAlertListener(){
                @Override
                public void onButtonClicked(boolean isLeft) {
                    vGoToHome();
                }

                @Override
                public String getButtonText(boolean isLeft) {
                    return null;
                }
            });
        }
        else{
            InfoAlertDialog.showWithRemarks(getFragmentManager(), title, Msg, remainder);
        }
    }
    private void vCheckEtLength() {
        String s1 = m_edtAccount.getText().toString();
        String s2 = m_edtPassword.getText().toString();

        if(s1.length() > 0 && s2.length() > 0){
            m_btnNext.setEnabled(true);
            m_btnNext.setBackgroundResource(R.drawable.bg_btn_black);
        }
        else{
            m_btnNext.setEnabled(false);
            m_btnNext.setBackgroundResource(R.drawable.bg_btn_gray);
        }
    }
    /**
     * 發送重設密碼信至Email
     */
    public final void vEmailForgetPw(String mail) {
        // The result dialog is shown from the async callback. Failures go through vErrorDialog.
        mAuth.sendPasswordResetEmail(mail)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    // Success shows a plain notice with isLogin false, so the screen stays open.
                    // Failures pass isExistEmail false, so even ERROR_USER_NOT_FOUND shows an
                    // error here instead of starting registration.
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            vAlertDialog(false, null, getString(R.string.more_login_email_alert_reset_password), null);
                        } else {
                            vErrorDialog(false, task.getException());
                        }

                    }
                });
    }
    /**
     *  註冊新Email帳號
     */
    private void vEmailRegister() {
        // Reuses the text of the fields that just failed sign-in, so the new account gets exactly
        // the credentials the user typed.
        String mail = m_edtAccount.getText().toString();
        String pw = m_edtPassword.getText().toString();

        mAuth.createUserWithEmailAndPassword(mail, pw)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Any exception thrown while handling the result becomes an error dialog
                        // built from the task's exception.
                        try {
                            task.isSuccessful();

                            if (task.isSuccessful()) {
                                // After a successful create, the new user is the current user, so
                                // the verification email goes to the address just registered. The
                                // progress dialog from vEmailSign stays up until this inner
                                // callback dismisses it.
                                mAuth.getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>(){
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if(task.isSuccessful()){
                                            vAlertDialog(false, null, getString(R.string.more_login_email_register_success), null);
                                            dismissProgress();
                                        }
                                        else{
                                            vAlertDialog(false, getString(R.string.more_login_email_error_service_title), getString(R.string.more_login_email_error_service), task.getException().getLocalizedMessage());
                                            dismissProgress();
                                        }
                                    }
                                });

                                // Sign-out runs right after the verification request is issued,
                                // without waiting for it. The user therefore has to verify and
                                // sign in again, and onComplete then finds the address verified.
                                mAuth.signOut();
                            } else {
                                // Passing isExistEmail false keeps a not-found error from calling
                                // vEmailRegister again, so registration cannot loop.
                                vErrorDialog(false, task.getException());
                            }

                        }catch (Exception e) {
                            vErrorDialog(false, task.getException());
                        }
                    }
                });
    }
    /**
     * The result arrives in this fragment's onComplete.
     */
    private void vEmailSign(String mail, String pw){
        showProgress("登入中");
        mAuth.signInWithEmailAndPassword(mail, pw).addOnCompleteListener(this);
    }

    /**
     * isExistEmail true means the error came from sign-in, where an unknown user triggers
     * registration instead of an error dialog. Codes not listed, and other exception types, show
     * the general service error.
     */
    private void vErrorDialog(boolean isExistEmail, Exception e){
        String strMessage;

        // Each FirebaseAuthException code below shows its own alert and closes the progress
        // dialog. The exception is a not-found user during sign-in, which leaves the dialog open
        // while registration continues.
        if(e instanceof FirebaseAuthException){
            String s = ((FirebaseAuthException)e).getErrorCode();
            switch(s){
                case "ERROR_INVALID_EMAIL":
                    strMessage = getString(R.string.more_login_email_error_format_email);
                    vAlertDialog(false, getString(R.string.more_login_email_error_format_email_title), strMessage, null);
                    dismissProgress();
                    break;

                case "ERROR_WRONG_PASSWORD":
                    strMessage = getString(R.string.more_login_email_error_password);
                    vAlertDialog(false, getString(R.string.more_login_email_error_password_title), strMessage, null);
                    dismissProgress();
                    break;

                case "ERROR_WEAK_PASSWORD":
                    strMessage = getString(R.string.more_login_email_error_password_length);
                    vAlertDialog(false, getString(R.string.more_login_email_error_password_length_title), strMessage, null);
                    dismissProgress();
                    break;

                case "ERROR_USER_NOT_FOUND":
                    // Only the sign-in path passes true; registration and reset errors show the
                    // general service error with the code as a remark.
                    if(true == isExistEmail){
                        vEmailRegister();
                    }
                    else{
                        vAlertDialog(false, getString(R.string.more_login_email_error_service_title), getString(R.string.more_login_email_error_service), s);
                        dismissProgress();
                    }
                    break;

                case "ERROR_INVALID_CUSTOM_TOKEN":
                case "ERROR_CUSTOM_TOKEN_MISMATCH":
                case "ERROR_INVALID_CREDENTIAL":
                case "ERROR_INVALID_USER_TOKEN":
                case "ERROR_USER_TOKEN_EXPIRED":
                case "ERROR_USER_DISABLED":
                case "ERROR_OPERATION_NOT_ALLOWED":
                case "ERROR_EMAIL_ALREADY_IN_USE":
                case "ERROR_REQUIRES_RECENT_LOGIN":
                case "ERROR_CREDENTIAL_ALREADY_IN_USE":
                case "ERROR_USER_MISMATCH":
                case "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL":
                // The listed codes share the default branch: the general service error, with the
                // raw code s shown as a remark.
                default:
                    strMessage = getString(R.string.more_login_email_error_service);
                    vAlertDialog(false, getString(R.string.more_login_email_error_service_title), strMessage, s);
                    dismissProgress();
                    break;
            }

        }
        else if(e instanceof FirebaseNetworkException) {
            AlertDialogFragment.Show(getFragmentManager(), R.string.no_connection);
            dismissProgress();
        }
        else {
            vAlertDialog(false, getString(R.string.more_login_email_error_service_title), getString(R.string.more_login_email_error_service), null);
            dismissProgress();
        }
    }

    /**
     * Sends RESULT_OK with an empty Intent to the host activity and finishes it; this runs once
     * the success dialog of a verified sign-in is acknowledged.
     */
    private void vGoToHome(){
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
    /**
     * 關閉progress dialog
     */
    public void dismissProgress() {
        if (_bIsShowProgress == false) return;
        if (_dialog != null) {
            _dialog.dismissAllowingStateLoss();
            _dialog = null;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_next_btn:
                String s1 = m_edtAccount.getText().toString();
                String s2 = m_edtPassword.getText().toString();

                // A password shorter than 6 characters, such as "12345", is rejected locally
                // before any network call, with the same message as ERROR_WEAK_PASSWORD. The
                // account text only has to be non-empty, which the button state already enforces.
                if (s2.length() < 6) {
                    String strMessage = getString(R.string.more_login_email_error_password_length);
                    vAlertDialog(false, getString(R.string.more_login_email_error_password_length_title), strMessage, null);
                    return;
                }
                vEmailSign(s1, s2);
                break;

            case R.id.email_password_iv:
                // Switches between masked and plain display and swaps the eye icon to match.
                if(true == bIsShowPw){
                    bIsShowPw = false;
                    m_edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    m_ivPweye.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_invisible));
                }
                else{
                    bIsShowPw = true;
                    m_edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    m_ivPweye.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_visible));
                }
                break;

            case R.id.email_reset_password_tv:
                FragmentManager fm = getFragmentManager();
                // A detached fragment has no manager, so the reset dialog is skipped.
                if (fm==null) return;
                ResetPasswordDialog dailog = new ResetPasswordDialog();
                // Making this fragment the target lets the dialog retrieve it with
                // getTargetFragment.
                dailog.setTargetFragment(this, 0);
                dailog.listener= new ResetPasswordDialog.ForgetPasswordListener() {
                };
                dailog.show(fm, "Reset Password Dailog");
                break;
        }
    }
    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // On success the result carries the signed-in user, and its verified flag decides
            // between finishing the login and showing a not-verified notice.
            boolean isConfirm =  task.getResult().getUser().isEmailVerified();

            if(true == isConfirm) {
                // The field and saveLoginType are both set; keep them together.
                LoginManager.getInstance().loginType = 2;
                LoginManager.getInstance().saveLoginType(2);
                vAlertDialog(true, null, getString(R.string.more_login_email_login_success), null);
            }
            else {
                // An unverified sign-in only shows a notice; the login type is not saved.
                vAlertDialog(false, null, getString(R.string.more_login_email_error_not_verify), null);
            }
            dismissProgress();
        } else {
            // Passing true lets an unknown user go on to registration instead of getting an error.
            vErrorDialog(true, task.getException());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setTitle(R.string.more_login_email);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fm_more_login_email, container, false);

        m_edtAccount = (EditText) view.findViewById(R.id.email_account_title_edt);
        m_edtPassword = (EditText) view.findViewById(R.id.email_password_title_edt);
        m_btnNext = (Button) view.findViewById(R.id.email_next_btn);
        // Starts disabled because both fields start empty; the watchers enable it later.
        m_btnNext.setEnabled(false);
        m_ivPweye = (ImageView) view.findViewById(R.id.email_password_iv);
        m_btnNext.setOnClickListener(this);
        m_ivPweye.setOnClickListener(this);
        setTextWatcher();

        TextView tvply = (TextView) view.findViewById(R.id.email_reset_password_tv);
        tvply.setOnClickListener(this);
        String str = getResources().getString(R.string.more_login_email_reset_password);
        SpannableString SS = new SpannableString(str);
        // Colours characters 5 to 8 of the reset text, since the end index 9 is exclusive, so the
        // string resource must have at least 9 characters.
        SS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.login_terms)), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvply.setText(SS, TextView.BufferType.SPANNABLE);

        // Assigned last, but before any click or watcher can use it, because those only fire once
        // the view is shown.
        mAuth = FirebaseAuth.getInstance();
        return view;
    }
    public void showProgress(String title) {
        if (_bIsShowProgress == false) return;
        // Keeps the dialog reference so dismissProgress can close it later.
        _dialog = ProgressDialogFragment.showWithMessage(getFragmentManager(), title);
    }
}
