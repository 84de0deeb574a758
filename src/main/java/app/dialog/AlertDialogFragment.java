/*
 * Shows one message dialog through a set of static Show overloads that put the message (as a
 * string or a resource id) and an optional title into the arguments bundle. The listener and the
 * cancel-button flag are held only in instance fields and are set before show(). Each overload
 * returns null without showing anything when the manager already holds a fragment tagged
 * "AlertDialogFragment", so these overloads keep one such dialog per manager. onCreateView picks
 * the texts and the buttons to show from that state, and onClick reports the left button as true
 * and the right as false before dismissing.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.lorrinor.ezetc.R;

public class AlertDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * These keys match the literal strings that the Show methods and onCreateView use, so renaming
     * one needs the same change in those literals.
     */
    public static final String TAG_MSG = "Msg";
    public static final String TAG_MSG_ID = "MsgId";
    public static final String TAG_TITLE = "Title";
    /**
     * Defaults to true, giving the normal OK or two-button layout; false leaves only the left
     * button, labelled by the listener.
     */
    private boolean hasCancelBtn = true;

    /**
     * A null from getButtonText makes that button fall back to the default ok or cancel label.
     */
    public interface AlertDialogListener {
        void onButtonClicked(boolean ok);

        String getButtonText(boolean left);
    }

    private AlertDialogListener listener = null;


    public static AlertDialogFragment Show(FragmentManager manager, String msg) {
        // The tag check is what keeps a second alert from stacking on one that is still showing.
        if (manager.findFragmentByTag("AlertDialogFragment") != null) return null;

        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Msg", msg);
        fragment.setArguments(bundle);
        fragment.show(manager, "AlertDialogFragment");
        return fragment;
    }

    public static AlertDialogFragment Show(FragmentManager manager, String title, String msg) {
        if (manager.findFragmentByTag("AlertDialogFragment") != null) return null;

        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Msg", msg);
        fragment.setArguments(bundle);
        fragment.show(manager, "AlertDialogFragment");
        return fragment;
    }

    public static AlertDialogFragment Show(FragmentManager manager, int msgId) {
        // Of the overloads, only this one returns null for a missing manager instead of using it.
        if (manager == null) return null;
        if (manager.findFragmentByTag("AlertDialogFragment") != null) return null;

        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("MsgId", msgId);
        fragment.setArguments(bundle);
        fragment.show(manager, "AlertDialogFragment");
        return fragment;
    }

    public static AlertDialogFragment Show(FragmentManager manager, int msgId, AlertDialogListener listener) {
        if (manager.findFragmentByTag("AlertDialogFragment") != null) return null;

        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("MsgId", msgId);
        fragment.setArguments(bundle);
        fragment.setOnQueryListener(listener);
        fragment.show(manager, "AlertDialogFragment");
        return fragment;
    }

    public static AlertDialogFragment Show(FragmentManager manager, String msg, AlertDialogListener listener) {
        if (manager.findFragmentByTag("AlertDialogFragment") != null) return null;

        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Msg", msg);
        fragment.setArguments(bundle);
        fragment.setOnQueryListener(listener);
        fragment.show(manager, "AlertDialogFragment");
        return fragment;
    }

    public static AlertDialogFragment Show(FragmentManager manager, String title, String msg,
                                           AlertDialogListener listener) {
        if (manager.findFragmentByTag("AlertDialogFragment") != null) return null;

        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Msg", msg);
        fragment.setArguments(bundle);
        fragment.setOnQueryListener(listener);
        fragment.show(manager, "AlertDialogFragment");
        return fragment;
    }

    public static AlertDialogFragment Show(FragmentManager manager, String title, String msg,
                                           AlertDialogListener listener, boolean hasCancelBtn) {
        if (manager.findFragmentByTag("AlertDialogFragment") != null) return null;

        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Msg", msg);
        fragment.setArguments(bundle);
        fragment.setOnQueryListener(listener);
        // The flag must be set before show(), since onCreateView reads it when the view is built.
        fragment.setHasCancelBtn(hasCancelBtn);
        fragment.show(manager, "AlertDialogFragment");
        return fragment;
    }

    public void setHasCancelBtn(boolean hasCancelBtn) {
        this.hasCancelBtn = hasCancelBtn;
    }

    public void setOnQueryListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_alert, container, false);
        TextView title = (TextView) view.findViewById(R.id.alert_dialog_title);
        TextView message = (TextView) view.findViewById(R.id.text1);

        Bundle bundle = getArguments();
        // getInt returns 0 when "MsgId" is absent, so 0 means no resource was given and the string
        // message is used; a nonzero id wins over any string.
        int resMsg = bundle.getInt("MsgId", 0);
        if (resMsg != 0) {
            message.setText(resMsg);
        } else {
            message.setText(bundle.getString("Msg"));
        }
        // An absent title reads as "", so the title and its divider view are shown only for a
        // non-empty title.
        String resTitle = bundle.getString("Title", "");
        if (!resTitle.isEmpty()) {
            title.setText(resTitle);
            title.setVisibility(View.VISIBLE);
            view.findViewById(R.id.view).setVisibility(View.VISIBLE);
        }
        Button btnRight = (Button) view.findViewById(R.id.bt_right);
        btnRight.setOnClickListener(this);
        // Three layouts: without a cancel button the right button is hidden and only the left
        // shows the listener's label; without a listener the right button alone says ok; otherwise
        // both buttons show, with labels from the listener or ok and cancel.
        if (!hasCancelBtn) {
            Button btnLeft = (Button) view.findViewById(R.id.bt_left);
            btnLeft.setOnClickListener(this);

            btnRight.setVisibility(View.GONE);

            btnLeft.setText(listener.getButtonText(true));
            btnLeft.setVisibility(View.VISIBLE);

        } else if (listener == null) {
            btnRight.setText(R.string.ok);
        } else {
            Button btnLeft = (Button) view.findViewById(R.id.bt_left);
            btnLeft.setOnClickListener(this);
            if (listener.getButtonText(true) != null) {
                btnLeft.setText(listener.getButtonText(true));
            } else {
                btnLeft.setText(R.string.ok);
            }
            btnLeft.setVisibility(View.VISIBLE);
            if (listener.getButtonText(false) != null) {
                btnRight.setText(listener.getButtonText(false));
            } else {
                btnRight.setText(R.string.cancel);
            }
        }

        return view;
    }


    @Override
    public void onClick(View v) {
        // The listener hears the click before dismiss(), and the dialog closes whichever button
        // was pressed.
        switch (v.getId()) {
            case R.id.bt_left:
                if (listener != null)
                    listener.onButtonClicked(true);
                break;

            case R.id.bt_right:
                if (listener != null)
                    listener.onButtonClicked(false);
                break;
        }
        dismiss();
    }
}
