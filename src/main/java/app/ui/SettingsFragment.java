/*
 * Preference screen that mirrors the app's Configure store. onCreatePreferences copies each stored
 * value into its preference. While the screen is resumed, a shared-preferences listener writes
 * every change to the four tracked keys back to Configure. The notification sound is not a plain
 * preference: its item opens the system ringtone picker, and onActivityResult saves the picked
 * URI, or none for silence.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.lorrinor.ezetc.R;

import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.utility.Utility;

import java.io.Serializable;

public class SettingsFragment extends PreferenceFragmentCompat implements Serializable, SharedPreferences.OnSharedPreferenceChangeListener {

    public ListPreference balanceNotifyPref;
    public PreferenceScreen ringtonePref;
    public CheckBoxPreference detailNotifyPref;
    public CheckBoxPreference debtNotifyPref;
    public CheckBoxPreference manualUpdatePref;

    /**
     * Zero means balance alerts are off; a value of 300 gives a summary saying to notify below
     * 300.
     */
    public final void updateBalanceSummary(int value) {
        if (value == 0) {
            // Disable notify balance.
            balanceNotifyPref.setSummary("不通知");

        } else {
            // Update the summary
            balanceNotifyPref.setSummary("低於 " + value + " 元通知");
        }
    }

    /**
     * Shows the settings as Configure holds them; the ringtone item opens the system picker.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        Configure configure = new Configure(getContext());
        balanceNotifyPref = findPreference("balance_notify");
        // ListPreference values are strings, so the stored int is converted before the matching
        // entry is selected.
        balanceNotifyPref.setValue(String.valueOf(configure.getBalanceNotifyValue()));
        updateBalanceSummary(configure.getBalanceNotifyValue());
        detailNotifyPref = findPreference("detail_notify");
        detailNotifyPref.setChecked(configure.isDetailNotify());
        debtNotifyPref = findPreference("debt_notify");
        debtNotifyPref.setChecked(configure.isDebtNotify());
        manualUpdatePref = findPreference("manual_update_etc_when_open");
        manualUpdatePref.setChecked(configure.isManualUpdateETC());
        ringtonePref = findPreference("notification_sound");
        String sound = configure.getNotificationSound();
        // A null stored sound shows the silent label; otherwise the URI is parsed and its ringtone
        // title is shown.
        ringtonePref.setSummary(sound == null ? "靜音" : Utility.getRingToneTitle(getContext(), Uri.parse(sound)));
        ringtonePref.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            // Request code 1401 ties the picker's reply to the case in onActivityResult; returning
            // true marks the click as handled.
            startActivityForResult(intent, 1401);
            return true;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves both the summary and the stored sound unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 1401:
                // On select ring tone.
                Configure configure = new Configure(getContext());
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // The picker returns a null URI when the silent choice is picked; that is stored
                // as null, which matches the null check in onCreatePreferences.
                if (uri == null) {
                    ringtonePref.setSummary("靜音");
                    configure.setNotificationSound(null);
                } else {
                    ringtonePref.setSummary(Utility.getRingToneTitle(getContext(), uri));
                    configure.setNotificationSound(uri.toString());
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so changes are handled only while the screen
        // is resumed and the listener is not left registered.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        findPreference(key);
        Configure configure = new Configure(getContext());
        if ("detail_notify".equals(key)) {
            configure.setDetailNotify(detailNotifyPref.isChecked());
        } else if ("debt_notify".equals(key)) {
            configure.setDebtNotify(debtNotifyPref.isChecked());
        } else if("balance_notify".equals(key) ){
            // The list entries hold integer strings; a non-numeric value would throw
            // NumberFormatException here.
            int value = Integer.parseInt(balanceNotifyPref.getValue());
            configure.setBalanceNotifyValue(value);
            updateBalanceSummary(value);
        } else if("manual_update_etc_when_open".equals(key) ){
            configure.setManualUpdateETC(manualUpdatePref.isChecked());
        }
    }
}
