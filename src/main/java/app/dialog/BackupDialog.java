/*
 * Collects a password in a two-field dialog and, on OK, runs the backup with it and reports the
 * outcome in an alert. onClick checks the input and then calls run, which a subclass can override
 * to do other work with the same checked password. The confirmation field counts only while it is
 * visible, so a subclass that hides it keeps only the non-empty check. Cancel, or any button other
 * than OK, just closes the dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.backup.DataBackup;

import com.lorrinor.ezetc.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks for a password, twice, and writes the backup of all cars with it into the app's files
 * folder, where the restore list finds it.
 */
public class BackupDialog extends BaseDialogFragment implements View.OnClickListener {
    public EditText passwordEdit;
    public EditText againEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_password, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.backup_title);
        passwordEdit = (EditText) view.findViewById(R.id.password);
        againEdit = (EditText) view.findViewById(R.id.password_again);
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.ok) {
            dismiss();
            return;
        }
        String password = passwordEdit.getText().toString();
        if (password.isEmpty()) {
            AlertDialogFragment.Show(getFragmentManager(), R.string.backup_password_empty);
        } else if (againEdit.getVisibility() == View.VISIBLE && !password.equals(againEdit.getText().toString())) {
            AlertDialogFragment.Show(getFragmentManager(), R.string.backup_password_mismatch);
        } else {
            // The manager is read before dismiss so that the result alert does not depend on this
            // fragment still being attached once it starts closing.
            FragmentManager manager = getFragmentManager();
            String result = run(password);
            dismiss();
            AlertDialogFragment.Show(manager, result);
        }
    }

    /**
     * Does the dialog's work with the password and returns the message that reports it.
     */
    public String run(String password) {
        // The name carries the current time to the second, as yyyyMMdd_HHmmss between the ezETC_
        // prefix and the .ezetc suffix; Locale.US keeps the digits Western whatever the device
        // locale is.
        File file = new File(getContext().getExternalFilesDir(""),
                new SimpleDateFormat("'ezETC_'yyyyMMdd_HHmmss'.ezetc'", Locale.US).format(new Date()));
        // Any non-zero return from backup is reported as failure; zero leads to the done message,
        // which names the file.
        if (new DataBackup(getContext(), file).backup(password, "") != 0) {
            return getString(R.string.backup_failed);
        }
        return getString(R.string.backup_done, file.getName());
    }
}
