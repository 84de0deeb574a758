/*
 * Builds a confirm dialog from public fields that the caller fills in before showing it.
 * onCreateView reads them once, so changing them after the view exists has no effect. The confirm
 * button runs clickListener and closes the dialog only when there is no listener or
 * dismissOnConfirm is set; cancel, unless hidden, just dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinor.ezetc.R;

/**
 * The speed-camera update dialog: an icon, a title, the update note and a confirm button, with a
 * cancel button unless hidden. The caller sets the fields before show.
 */
public class CameraUpdateDialog extends BaseDialogFragment {
    public String title;
    public boolean hideContent = false;
    public boolean hideCancel = false;
    /** -1 shows no icon. */
    public int iconResId = -1;
    public String confirmText;
    /** Runs on confirm; null just closes the dialog. */
    public View.OnClickListener clickListener;
    public boolean dismissOnConfirm = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_camera_update, container, false);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (iconResId == -1) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconResId);
        }
        ((TextView) view.findViewById(R.id.title)).setText(title);
        // hideContent removes only the text1 view; this class never sets its text, so it shows
        // whatever the layout holds.
        if (hideContent) {
            view.findViewById(R.id.text1).setVisibility(View.GONE);
        }
        Button confirm = (Button) view.findViewById(R.id.ok);
        // A null confirmText keeps the button label from the layout.
        if (confirmText != null) {
            confirm.setText(confirmText);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                // With a listener, the dialog stays open unless dismissOnConfirm is set, so the
                // listener can keep it up; with no listener, confirm only closes it.
                if (clickListener == null || dismissOnConfirm) {
                    dismiss();
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.cancel);
        if (hideCancel) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(new DialogDismissListener(this));
        }
        return view;
    }
}
