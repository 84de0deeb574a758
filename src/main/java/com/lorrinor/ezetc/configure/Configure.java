/*
 * Typed getters and setters over a Tray preferences module named "Configure", where each pair
 * shares one string key and the getter supplies a default when the key is absent. Flags, counts,
 * times and date strings are stored directly. The segment set is stored as a comma-separated id
 * list, and the gas, dashboard and traffic-filter settings are stored through toString. Those
 * settings are rebuilt by passing the stored string, or null when the key is absent, to the
 * model's constructor.
 */
package com.lorrinor.ezetc.configure;

import android.content.Context;
import android.media.RingtoneManager;

import app.model.CarSettings;
import app.model.GasPriceInfo;
import app.model.RouteSettings;

import net.grandcentrix.tray.TrayPreferences;

import com.lorrinor.ezetc.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.grandcentrix.tray.core.ItemNotFoundException;

public class Configure extends TrayPreferences {
    /**
     * Module version handed to TrayPreferences with the module name; changing it changes the
     * version recorded for the stored data.
     */
    public static final int VERSION = 1;

    public Configure(Context context) {
        super(context, "Configure", VERSION);
    }

    public boolean isFirstLaunch() {
        return getBoolean("FirstLaunch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        put("FirstLaunch", firstLaunch);
    }

    public void setDetailNotify(boolean detailNotify) {
        put("DetailNotify", detailNotify);
    }

    public boolean isDetailNotify() {
        return getBoolean("DetailNotify", true);
    }

    public void setDebtNotify(boolean debtNotify) {
        put("DebtNotify", debtNotify);
    }

    public boolean isDebtNotify() {
        return getBoolean("DebtNotify", true);
    }

    public void setBalanceNotifyValue(int balanceNotifyValue) {
        put("BalanceNotifyValue", balanceNotifyValue);
    }

    public int getBalanceNotifyValue() {
        return getInt("BalanceNotifyValue", 120);
    }

    public String getClientId() {
        return getString("Client Id", null);
    }

    public void setClientId(String id) {
        put("Client Id", id);
    }

    public String getPushToken() {
        return getString("Push Token", null);
    }

    public void setPushToken(String token) {
        put("Push Token", token);
    }

    public void setLastTotalTrialBalance(int lastTotalTrialBalance) {
        put("LastTotalTrialBalance", lastTotalTrialBalance);
    }

    public int getLastTotalTrialBalance() {
        return getInt("LastTotalTrialBalance", 0);
    }

    /**
     * Stored under "NumOfBillItems", a key that does not follow the method name; the setter below
     * must use the same spelling.
     */
    public int getLastNumOfBillItems() {
        return getInt("NumOfBillItems", 0);
    }

    public void setLastNumOfBillItems(int num) {
        put("NumOfBillItems", num);
    }

    public long getLastETCUpdateTime() {
        return getLong("ETC_Update_Time", 0);
    }

    public void setLastETCUpdateTime() {
        // Stores the current wall-clock time in milliseconds since the epoch, so the getter
        // returns 0 only before the first call.
        put("ETC_Update_Time", System.currentTimeMillis());
    }

    public void setBrightness(int value) {
        put("Brightness", value);
    }

    public int getBrightness() {
        return getInt("Brightness", 255);
    }

    public void setSurveillanceCameraEnable(boolean value) {
        put("SurveillanceCamera", value);
    }

    public boolean isSurveillanceCameraEnable() {
        return getBoolean("SurveillanceCamera", true);
    }

    public void setSurveillanceCameraPlay(boolean value) {
        put("SurveillanceCameraPlay", value);
    }

    public boolean isSurveillanceCameraPlay() {
        return getBoolean("SurveillanceCameraPlay", true);
    }

    public void setShowRealCameraDialog(boolean value) {
        put("ShowRealCameraDialog", value);
    }

    public boolean isShowRealCameraDialog() {
        return getBoolean("ShowRealCameraDialog", true);
    }

    public void setShowBalanceDialog(boolean value) {
        put("ShowBalanceDialog", value);
    }

    public boolean isShowBalanceDialog() {
        return getBoolean("ShowBalanceDialog", true);
    }

    public void setManualUpdateETC(boolean value) {
        put("ManualUpdateETC", value);
    }

    public boolean isManualUpdateETC() {
        return getBoolean("ManualUpdateETC", false);
    }

    public void setMigration(boolean value) {
        put("Migration", value);
    }

    public boolean isMigration() {
        return getBoolean("Migration", true);
    }

    public String getNotificationSound() {
        // An unset value yields the system's default-notification ringtone URI as a string,
        // computed on each read.
        return getString("NotificationSound", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    public void setNotificationSound(String value) {
        put("NotificationSound", value);
    }

    public String getCCTVDate() {
        return getString("CCTVDate", "20220126");
    }

    public void setCCTVDate(String value) {
        put("CCTVDate", value);
    }

    public int getCameraSegment() {
        return getInt("CameraSegment", 10100);
    }

    public void setCameraSegment(int segment) {
        put("CameraSegment", segment);
    }

    public int getCameraItemPosition() {
        return getInt("CameraItemPosition", 0);
    }

    public void setCameraItemPosition(int position) {
        put("CameraItemPosition", position);
    }

    public int getCameraViewScrollOffset() {
        return getInt("CameraViewScrollOffset", 0);
    }

    public void setCameraViewScrollOffset(int scrollOffset) {
        put("CameraViewScrollOffset", scrollOffset);
    }

    public String getParkingDate() {
        return getString("PARKINGDate", "20210127");
    }

    public void setParkingDate(String value) {
        put("PARKINGDate", value);
    }

    public String getChargeStationDate() {
        return getString("ChargeStationDate", "20210118");
    }

    public void setChargeStationDate(String value) {
        put("ChargeStationDate", value);
    }

    public String getGasStationDate() {
        return getString("GasStationDate", "20210118");
    }

    public void setGasStationDate(String value) {
        put("GasStationDate", value);
    }

    public String getSelfWashingStationDate() {
        return getString("SelfWashingStationDate", "20211203");
    }

    public void setSelfWashingStationDate(String value) {
        put("SelfWashingStationDate", value);
    }

    public GasPriceInfo getGasInfo() {
        // GasPriceInfo receives null when the key is absent, including after setGasInfo(null)
        // removed it.
        String gasInfo = getString("GasInfo", null);
        return new GasPriceInfo(gasInfo);
    }

    public void setGasInfo(GasPriceInfo gasPriceInfo) {
        // A null value removes the key instead of storing a string, so the getter then falls back
        // to null.
        if(gasPriceInfo == null) remove("GasInfo");
        else put("GasInfo", gasPriceInfo.toString());
    }

    public void setFlatSwitch(boolean isFlatSwitch) {
        put("FlatSwitch", isFlatSwitch);
    }

    public boolean getFlatSwitch() {
        return getBoolean("FlatSwitch", true);
    }

    public void setSegmentShowSet(Set<Integer> segmentShowSet) {
        // Ids are joined through Arrays.toString with the brackets stripped, so {5, 12} becomes
        // "5, 12" in the set's iteration order. An empty set is stored as "", which keeps it
        // distinct from a key that was never written.
        String setTag = "";
        if(segmentShowSet.size() > 0) {
            String[] setTagArray = new String[segmentShowSet.size()];
            int idx = 0;
            for(Integer segmentId : segmentShowSet) {
                setTagArray[idx++] = String.valueOf(segmentId);
            }
            setTag = Arrays.toString(setTagArray).replaceAll("[\\[\\]]", "");
        }
        put("SegmentShowSet", setTag);
    }

    public Set<Integer> getSegmentShowSet() {
        Set<Integer> segmentShowSet = new HashSet<>();
        try {
            // This getString has no default and throws ItemNotFoundException when the key was
            // never written, which selects the resource fallback below. A stored "5, 12" splits
            // into "5" and " 12", hence the trim.
            String setTag = getString("SegmentShowSet");
            String[] idList = setTag.split(",");
            for(String id : idList) {
                // an empty set is stored as ""
                if (!id.trim().isEmpty()) segmentShowSet.add(Integer.valueOf(id.trim()));
            }
        } catch (ItemNotFoundException e) {
            // Used only when the key is missing, in which case every id in R.array.segment_id_list
            // is shown; a saved empty set does not reach this branch.
            int[] idList = getContext().getResources().getIntArray(R.array.segment_id_list);
            for(int id : idList) {
                segmentShowSet.add(id);
            }
        }
        return segmentShowSet;
    }

    public CarSettings getDashboard() {
        // CarSettings receives null when the key is absent.
        String settings = getString("Dashboard", null);
        return new CarSettings(settings);
    }

    public void setDashboard(CarSettings settings) {
        // Expects a non-null settings object; its toString form is what getDashboard later hands
        // back to the CarSettings constructor.
        put("Dashboard", settings.toString());
    }

    public RouteSettings getTrafficEventFilter() {
        String settings = getString("TrafficEventFilter", null);
        return new RouteSettings(settings);
    }

    public void setTrafficEventFilter(RouteSettings settings) {
        put("TrafficEventFilter", settings.toString());
    }

    public int getCurrentVersionCode() {
        return getInt("CurrentVersionCode", 0);
    }

    public void setCurrentVersionCode(int versionCode) {
        put("CurrentVersionCode", versionCode);
    }

    public int increaseRunThisVersionCount() {
        // Reads and writes in two separate calls. The first call after install or after
        // resetRunThisVersionCount returns 1, and each later call returns one more.
        int count = getInt("RunThisVersionCount", 0) + 1;
        put("RunThisVersionCount", count);
        return count;
    }

    public void resetRunThisVersionCount() {
        put("RunThisVersionCount", 0);
    }

    public int getThemeId() {
        // Returns the R.style.AppDayTheme resource id until a "Theme" value is stored.
        return this.getInt("Theme", R.style.AppDayTheme);
    }
}
