package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;

import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.utility.Utility;

import java.io.Serializable;

/**
 * Writes preference changes through to Configure only while resumed. The listener is registered in
 * onResume and removed in onPause.
 */
public class SettingsFragment extends b.u.f_2 implements Serializable, SharedPreferences.OnSharedPreferenceChangeListener {

    public ListPreference balanceNotifyPref;
    public PreferenceScreen ringtonePref;
    public CheckBoxPreference detailNotifyPref;
    public CheckBoxPreference debtNotifyPref;
    public CheckBoxPreference manualUpdatePref;

    /**
     * 0 means balance notification is off. Any other value is the threshold, e.g. 200 builds the
     * text 低於 200 元通知.
     */
    public final void updateBalanceSummary(int value) {
        if (value == 0) {
            // Disable notify balance.
            balanceNotifyPref.K("不通知");

        } else {
            // Update the summary
            balanceNotifyPref.K("低於 " + value + " 元通知");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, because only RESULT_OK reaches the switch.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 1401:
                // On select ring tone.
                Configure configure = new Configure(getContext());
                // A null picked URI means silence was chosen. It is stored as a null notification
                // sound.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri == null) {
                    ringtonePref.K("靜音");
                    configure.setNotificationSound(null);
                } else {
                    ringtonePref.K(Utility.getRingToneTitle(getContext(), uri));
                    configure.setNotificationSound(uri.toString());
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Changes made while paused are not written
        // through by this fragment.
        b_4.g.n().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        b_4.g.n().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        b(key);
        Configure configure = new Configure(getContext());
        if ("detail_notify".equals(key)) {
            configure.setDetailNotify(detailNotifyPref.Q);
        } else if ("debt_notify".equals(key)) {
            configure.setDebtNotify(debtNotifyPref.Q);
        } else if("balance_notify".equals(key) ){
            // List entry values must be integer strings, or parseInt throws NumberFormatException.
            int value = Integer.parseInt(balanceNotifyPref.Y);
            configure.setBalanceNotifyValue(value);
            updateBalanceSummary(value);
        } else if("manual_update_etc_when_open".equals(key) ){
            configure.setManualUpdateETC(manualUpdatePref.Q);
        }
    }
}
