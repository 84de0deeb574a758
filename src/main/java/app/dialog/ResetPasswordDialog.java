/*
 * Collects an e-mail address and hands it to the login screen that was set as this dialog's target
 * fragment. The call happens only for the left button, a non-empty trimmed address, and a target
 * that is an FM_More_Login_Email; any other case just closes the dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fragments.FM_More_Login_Email;

/**
 * Asks for the e-mail of an account that forgot its password. OK hands it to the target fragment
 * (the e-mail login screen), which asks Firebase for the reset mail.
 */
public class ResetPasswordDialog extends BaseDialogFragment implements View.OnClickListener {
    /** Set by the login screen when it opens the dialog. */
    public interface ForgetPasswordListener {
    }

    public ForgetPasswordListener listener;
    public EditText emailEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit, container, false);
        ((TextView) view.findViewById(R.id.alert_dialog_edit_title_tv)).setText(R.string.reset_password_title);
        emailEdit = view.findViewById(R.id.alert_dialog_edit_et);
        view.findViewById(R.id.alert_dialog_edit_left_btn).setOnClickListener(this);
        view.findViewById(R.id.alert_dialog_edit_right_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Trimmed so that an address of only spaces counts as empty and is not sent.
        String mail = emailEdit.getText().toString().trim();
        // The left button is the one that sends; the right button, a blank address or a target of
        // another type only close the dialog.
        if (v.getId() == R.id.alert_dialog_edit_left_btn && !mail.isEmpty()
                && getTargetFragment() instanceof FM_More_Login_Email) {
            ((FM_More_Login_Email) getTargetFragment()).vEmailForgetPw(mail);
        }
        // Dismiss runs for every button, whether or not the mail was handed over.
        dismiss();
    }
}
