/*
 * Stand-in for Tray (net.grandcentrix.tray), which is not served: one preference module, kept in
 * the SharedPreferences file of the module's name.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.ItemNotFoundException;

public class TrayPreferences {
    private final Context context;
    private final SharedPreferences prefs;

    public TrayPreferences(Context context, String module, int version) {
        this.context = context;
        this.prefs = context.getSharedPreferences(module, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public String getString(String key) throws ItemNotFoundException {
        if (!prefs.contains(key)) throw new ItemNotFoundException("no item for key " + key);
        return prefs.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return prefs.contains(key) ? prefs.getString(key, null) : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean put(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean put(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean put(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }
}
