/*
 * Message dialog with a title, a message, optional remarks and one or two buttons, shown through
 * three static factories that put their text into the fragment arguments. Each factory returns
 * null without showing anything when a fragment with the shared tag is already attached, so only
 * one such dialog appears at a time. onCreateView reads the arguments back into the views. onClick
 * reports the left button as false and the right as true to the listener, if there is one, and
 * dismisses in every case.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.lorrinor.ezetc.R;

public class InfoAlertDialog extends BaseDialogFragment implements View.OnClickListener {
    public interface InfoAlertListener {
        /**
         * Called with true for the left label and false for the right; returning null falls back
         * to cancel or OK.
         */
        public String getButtonText(boolean leftIsTrue);
        void onButtonClicked(boolean rightClicked);
    }

    public InfoAlertListener listener = null;

    public static InfoAlertDialog showWithListener(FragmentManager fragmentManager,
                                                   String title, String msg,
                                                   InfoAlertListener listener
                                                   ) {
        // Duplicate guard that checks the same tag used by show below.
        if (fragmentManager.findFragmentByTag("InfoAlertDailogFragment") != null) {
            return null;
        }

        InfoAlertDialog dialog = new InfoAlertDialog();

        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("Msg", msg);
        dialog.setArguments(args);

        // The listener is held in a field rather than in the arguments bundle.
        dialog.listener = listener;
        dialog.show(fragmentManager, "InfoAlertDailogFragment");

        return dialog;
    }

    /**
     * No listener is set here, so the dialog shows a single OK button and a click only dismisses.
     */
    public static InfoAlertDialog showWithRemarks(FragmentManager fragmentManager,
                                                  String title, String msg,
                                                  String remarks) {
        if (fragmentManager.findFragmentByTag("InfoAlertDailogFragment") != null) {
            return null;
        }

        InfoAlertDialog dialog = new InfoAlertDialog();

        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("Msg", msg);
        args.putString("Remarks", remarks);
        dialog.setArguments(args);

        dialog.show(fragmentManager, "InfoAlertDailogFragment");

        return dialog;
    }

    /**
     * Two buttons appear only when twoButton is true and listener is non-null; otherwise a single
     * OK button is shown.
     */
    public static InfoAlertDialog showWithOptions(FragmentManager fragmentManager,
                                                    String title, String msg,
                                                    boolean twoButton,
                                                    InfoAlertListener listener) {
        if (fragmentManager.findFragmentByTag("InfoAlertDailogFragment") != null) {
            return null;
        }

        InfoAlertDialog dialog = new InfoAlertDialog();

        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("Msg", msg);
        args.putBoolean("TwoButton", twoButton);
        dialog.setArguments(args);

        dialog.listener = listener;
        dialog.show(fragmentManager, "InfoAlertDailogFragment");

        return dialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // bt_right reports true and bt_left false; any other id just dismisses.
        switch (id) {
            case R.id.bt_left:
                if (listener != null) {
                    listener.onButtonClicked(false);
                }
                break;
            case R.id.bt_right:
                if (listener != null) {
                    listener.onButtonClicked(true);
                }
                break;
            default:
                break;
        }

        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_infoalert, container, false);
        TextView titleTextView = (TextView) view.findViewById(R.id.alert_dialog_title);
        TextView msgTextView = (TextView) view.findViewById(R.id.text1);
        TextView remarkTextView = (TextView) view.findViewById(R.id.remark_tv);
        Bundle args = getArguments();
        // When non-zero, MsgId is a string resource that takes precedence over Msg; none of the
        // factories here set it, so getInt returns 0 and the Msg text is used.
        int msg = args.getInt("MsgId", 0);
        boolean twoButton = args.getBoolean("TwoButton", false);

        if (msg != 0) {
            msgTextView.setText(msg);
        } else {
            msgTextView.setText(args.getString("Msg"));
        }

        // The title view stays in its layout state unless a non-empty title was given; the default
        // of an empty string covers a missing key.
        String title = args.getString("Title", "");
        if (!title.isEmpty()) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }

        // Remarks are shown only when non-empty, which for these factories means only through
        // showWithRemarks.
        String remarks = args.getString("Remarks", "");
        if (!remarks.isEmpty()) {
            remarkTextView.setText(remarks);
            remarkTextView.setVisibility(View.VISIBLE);
        }

        Button btRight = (Button) view.findViewById(R.id.bt_right);
        btRight.setOnClickListener(this);
        // The two-button layout needs both a listener and the flag; it shows the divider and left
        // button and colours both buttons.
        if (listener != null && true == twoButton) {
            view.findViewById(R.id.btn_div).setVisibility(View.VISIBLE);
            Button btLeft = (Button) view.findViewById(R.id.bt_left);
            btLeft.setTextColor(getResources().getColor(R.color.dark_sky_blue));
            btRight.setTextColor(getResources().getColor(R.color.dark_sky_blue));
            btLeft.setOnClickListener(this);
            // The left label is taken from getButtonText(true) and the right from
            // getButtonText(false), each asked twice, with cancel and OK as the fallbacks.
            if (null != listener.getButtonText(true))
                btLeft.setText(listener.getButtonText(true));
            else
                btLeft.setText(R.string.cancel);

            btLeft.setVisibility(View.VISIBLE);

            if (null != listener.getButtonText(false))
                btRight.setText(listener.getButtonText(false));
            else
                btRight.setText(R.string.ok);
        } else {
            // Single-button case, in which the right button is labelled OK.
            btRight.setText(R.string.ok);
        }


        return view;
    }
}
