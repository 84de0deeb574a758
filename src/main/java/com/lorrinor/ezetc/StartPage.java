/*
 * First screen that asks for storage and location permissions when its start button is tapped,
 * then opens Launcher and finishes. A stored GPS-request flag, set each time openLauncher runs,
 * makes later starts skip straight to Launcher from onCreate. Extras from the intent that started
 * this activity are passed on to Launcher.
 */
package com.lorrinor.ezetc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.DialogFragment;

import app.dialog.AlertDialogFragment;

import com.lorrinor.ezetc.utility.Utility;

public class StartPage extends AppCompatActivity implements View.OnClickListener {
    public static final int NOT_SET = 0;
    /**
     * Read by openLauncher to forward the starting intent's extras to Launcher.
     */
    public Intent launchIntent = null;

    @Override
    public void onClick(View v) {
        // From Android M the permissions are requested at runtime with request code 1000, and the
        // answer arrives in onRequestPermissionsResult; older versions go straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        else {
            openLauncher();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        this.findViewById(R.id.activity_start_page_start_btn).setOnClickListener(this);
        launchIntent = getIntent();

        // The flag is set by an earlier openLauncher, so users returning to the app skip this
        // page.
        if (Utility.getIsGPSRequest(this)) {
            openLauncher();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
            // Only the fine-location entry decides what happens; if it is absent, for instance
            // when the result arrays are empty, the user stays on this page.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(locationPermission)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // A denial still lets the user continue, because the dialog's positive
                        // button calls openLauncher.
                        DialogFragment dlg = AlertDialogFragment.Show(getSupportFragmentManager(), this.getString(R.string.start_page_permission_reject_title), this.getString(R.string.start_page_permission_reject_content), new AlertDialogFragment.AlertDialogListener() {
                            @Override
                            public String getButtonText(boolean positive) {
                                return "我已了解";
                            }

                            @Override
                            public void onButtonClicked(boolean positive) {
                                if (positive) {
                                    openLauncher();
                                }
                            }
                        }, false);
                        // Made non-cancelable so the dialog cannot be dismissed without choosing a
                        // button.
                        if(dlg != null)
                            dlg.setCancelable(false);
                    } else {
                        openLauncher();
                    }
                }
            }
        }
    }

    public final void openLauncher() {
        // Set first so that the next onCreate skips straight to Launcher.
        Utility.setIsGPSRequest(this);

        Intent intent = new Intent(this, Launcher.class);
        if(launchIntent != null && launchIntent.getExtras() != null){
            intent.putExtras(launchIntent.getExtras());
        }
        startActivity(intent);
        // The first start shows the walkthrough over the main screen; it sets isFirstTime as it
        // closes.
        if (!getSharedPreferences("Settings", MODE_PRIVATE).contains("isFirstTime"))
            startActivity(new Intent(this, com.lorrinor.ezetc.activity.TutorialActivity.class).putExtra("type", 1));
        // Finishing removes this page, so pressing back from Launcher does not return to it.
        finish();
    }
}
