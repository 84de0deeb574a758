/*
 * Stand-in for Tray (net.grandcentrix.tray), which is not served: one preference module, kept in
 * the SharedPreferences file of the module's name. As in Tray, a stored null is an item, apart
 * from a missing key; SharedPreferences can't hold one, so a marker key stands for it.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.ItemNotFoundException;

public class TrayPreferences {
    private final Context context;
    private final SharedPreferences prefs;
    private static final String NULL_MARK = "tray.null.";

    /**
     * Ignores version, unlike Tray, which calls onCreate, onUpgrade or onDowngrade when the
     * module's version changes.
     */
    public TrayPreferences(Context context, String module, int version) {
        this.context = context;
        this.prefs = context.getSharedPreferences(module, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public String getString(String key) throws ItemNotFoundException {
        if (!has(key)) throw new ItemNotFoundException("no item for key " + key);
        return prefs.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return has(key) ? prefs.getString(key, null) : defaultValue;
    }

    private boolean has(String key) {
        return prefs.contains(key) || prefs.contains(NULL_MARK + key);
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
        if (value == null) return prefs.edit().remove(key).putBoolean(NULL_MARK + key, true).commit();
        return prefs.edit().remove(NULL_MARK + key).putString(key, value).commit();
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
        return prefs.edit().remove(key).remove(NULL_MARK + key).commit();
    }
}
