/*
 * Handles the choice made in MoreFragment's data dialog: index 0 opens the backup dialog, index 1
 * the restore list, and each one opened sends an analytics event under the "More" category.
 * Restore first needs write access to external storage; without it the user is asked, and agreeing
 * starts the permission request instead of the restore.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.lorrinor.ezetc.R;

import app.dialog.AlertDialogFragment;
import app.dialog.BackupDialog;
import app.dialog.RestoreListDialog;

public class MoreDialogListener implements DialogInterface.OnClickListener {
    public final MoreFragment fragment;

    public MoreDialogListener(MoreFragment moreFragment) {
        this.fragment = moreFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 1:
                // A result other than 0 (PERMISSION_GRANTED) means access is missing, so this tap
                // shows only the explanation dialog and not the restore list.
                if (ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    AlertDialogFragment.Show(fragment.getFragmentManager(),
                            fragment.getString(R.string.file_permission_title),
                            fragment.getString(R.string.file_permission_content),
                            new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public String getButtonText(boolean positive) {
                            if (positive) {
                                return "同意";
                            } else {
                                return "取消";
                            }
                        }
                        @Override
                        public void onButtonClicked(boolean positive) {
                            if (!positive) {
                                return;
                            }
                            // Request code 0 identifies this request when its result comes back to
                            // the fragment.
                            fragment.requestPermissions(
                                    new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 0);
                        }
                    });
                    break;
                }
                new RestoreListDialog().show(fragment.getFragmentManager());
                fragment.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("More").setAction("Data Restore").build());
                break;
            case 0:
                // 備份
                new BackupDialog().show(fragment.getFragmentManager());
                fragment.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("More").setAction("Data Backup").build());
                break;
        }
        // Every choice, including indexes with no case, closes the dialog.
        dialog.dismiss();
    }

}
