/*
 * Process-wide singleton wrapping the app's default SharedPreferences. The typed getters read
 * straight through with a caller default. getValue scans the full map for an untyped read.
 * setValue writes under a lock and applies asynchronously, while initialize wipes everything with
 * a blocking commit.
 */
package com.torneza.utility;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torneza.constant.JmiroContextHolder;

import java.util.Map;

public class SettingManager {

    private static SettingManager g_Instance = new SettingManager();
    private static final Object OBJECT = new Object();

    /**
     * Resolved once, when the singleton is built at class load, from JmiroContextHolder's context,
     * so that context must be available before this class or SettingHelper is first touched.
     */
    private SharedPreferences g_Pref = PreferenceManager.getDefaultSharedPreferences(JmiroContextHolder.getContext());

    private SettingManager() {
    }

    public static SettingManager getInstance() {
        return g_Instance;
    }

    public void initialize() {
        // commit blocks until the clear is written, and this call does not take the OBJECT lock
        // that setValue uses.
        g_Pref.edit().clear().commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return g_Pref.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return g_Pref.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return g_Pref.getInt(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return g_Pref.getFloat(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return g_Pref.getLong(key, defaultValue);
    }

    public Object getValue(String key, Object defaultValue) {
        Object object = null;
        // Walks every entry instead of doing a keyed lookup; keys in the map are unique, so at
        // most one entry matches, and a missing key yields defaultValue.
        for(Map.Entry<String, ?> item : g_Pref.getAll().entrySet()) {
            if (item.getKey() != null && item.getKey().equals(key)) {
                object = item.getValue();
            }
        }

        if(object != null) {
            return object;
        }

        return defaultValue;
    }

    public Object getValue(String key) {
        Object object = null;
        // Same scan as above, but returns null when the key is absent.
        for(Map.Entry<String, ?> item : g_Pref.getAll().entrySet()) {
            if (item.getKey() != null && item.getKey().equals(key)) {
                object = item.getValue();
            }
        }

        return object;
    }

    void setValue(String key, Object value) {
        // The lock serializes writes made through this method; each call opens its own editor.
        synchronized(OBJECT) {
            SharedPreferences.Editor editor = g_Pref.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean)value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float)value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer)value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String)value);
            }

            // A value of any other type, including null, matches no branch, so apply commits an
            // empty edit.
            editor.apply();
        }
    }
}
