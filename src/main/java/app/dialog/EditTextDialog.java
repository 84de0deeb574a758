/*
 * Dialog with a title and one text field. newInstance builds it, attaches the listener and shows
 * it at once under a fixed tag. It returns null and shows nothing if a fragment with that tag
 * already exists, so this method never stacks two of them. Either button sends the current text to
 * the listener with a flag saying which button was pressed, and then the dialog closes.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorrinor.ezetc.R;

public class EditTextDialog extends BaseDialogFragment implements
        View.OnClickListener {
    public EditText contentEdit;
    public TextView titleView;

    public EditTextDialog.OnEditConfirmListener listener;
    /**
     * Returns null when a dialog with the same tag is already in the manager; callers must handle
     * the null result.
     */
    public static EditTextDialog newInstance(FragmentManager fm, String title, String defaultText, OnEditConfirmListener listener) {
        Fragment prev = fm.findFragmentByTag("EditTextAlertDialogFragment");
        if (prev != null) return null;
        EditTextDialog dialog = new EditTextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("defaultContent", defaultText);
        // The listener is set on the instance directly, not stored in the arguments Bundle.
        dialog.listener = listener;
        dialog.setArguments(args);
        dialog.show(fm, "EditTextAlertDialogFragment");
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The left button reports true and the right button reports false. Both send whatever text
        // the field holds at that moment.
        if (v.getId() == R.id.alert_dialog_edit_left_btn) {
            if (listener != null) {
                listener.onResult(true, contentEdit.getText().toString());
            }
        } else if (v.getId() == R.id.alert_dialog_edit_right_btn) {
            if (listener != null) {
                listener.onResult(false, contentEdit.getText().toString());
            }
        }
        // Runs for every click, so the dialog closes even when no listener is set.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit, container, false);
        titleView = (TextView) view.findViewById(R.id.alert_dialog_edit_title_tv);
        contentEdit = (EditText) view.findViewById(R.id.alert_dialog_edit_et);

        Bundle args = getArguments();
        // Without arguments the title and text field stay as the layout defines them.
        if (args != null) {
            titleView.setText(args.getString("title"));
            contentEdit.setText(args.getString("defaultContent"));
        }

        view.findViewById(R.id.alert_dialog_edit_left_btn).setOnClickListener(this);
        view.findViewById(R.id.alert_dialog_edit_right_btn).setOnClickListener(this);

        return view;
    }

    public interface OnEditConfirmListener {

        public void onResult(boolean ok, String content);
    }

}
