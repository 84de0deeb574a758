/*
 * Shows a progress dialog whose message comes from the fragment arguments, either a string
 * resource id or a literal string, under the keys that AlertDialogFragment defines. Both static
 * entry points build the Bundle and go through show, which returns the fragment so the caller can
 * dismiss it when the work ends.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.lorrinor.ezetc.R;

/**
 * A modal dialog with a spinner and a message, shown while work runs; the caller dismisses it.
 */
public class ProgressDialogFragment extends BaseDialogFragment {

    public static ProgressDialogFragment showWithMessage(FragmentManager manager, String message) {
        Bundle args = new Bundle();
        args.putString(AlertDialogFragment.TAG_MSG, message);
        return show(manager, args);
    }

    public static ProgressDialogFragment showWithMsgId(FragmentManager manager, int msgId) {
        Bundle args = new Bundle();
        args.putInt(AlertDialogFragment.TAG_MSG_ID, msgId);
        return show(manager, args);
    }

    /**
     * Arguments are set before show so they are in place when onCreateView runs and are kept if
     * the fragment is re-created.
     */
    private static ProgressDialogFragment show(FragmentManager manager, Bundle args) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        fragment.show(manager);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, container, false);
        Bundle args = getArguments();
        TextView message = (TextView) view.findViewById(R.id.text1);
        // The id key wins when present; otherwise the string is used, and a missing string leaves
        // the message empty.
        if (args.containsKey(AlertDialogFragment.TAG_MSG_ID)) {
            message.setText(args.getInt(AlertDialogFragment.TAG_MSG_ID));
        } else {
            message.setText(args.getString(AlertDialogFragment.TAG_MSG));
        }
        return view;
    }
}
