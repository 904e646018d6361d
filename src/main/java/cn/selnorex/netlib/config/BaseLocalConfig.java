/*
 * Keeps one process-wide SharedPreferences file and offers typed reads with defaults and typed
 * writes on it. The *Config subclasses reach it only through the static getInstance(). init must
 * run before any get or save, because preferences stays null until then and every accessor uses
 * it.
 */
package cn.selnorex.netlib.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one preference store behind every *Config class: all of them share getInstance(), so their
 * keys are unique across the app.
 */
public class BaseLocalConfig {

    private static final String NAME = "local_config";
    private static BaseLocalConfig instance;
    private SharedPreferences preferences;

    public static void init(Context context) {
        // init goes through getInstance() rather than new, so calling it again only swaps a fresh
        // store into the same instance that the subclasses already use.
        getInstance().preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized BaseLocalConfig getInstance() {
        if (instance == null) {
            instance = new BaseLocalConfig();
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read straight after sees the new value, but a process kill just after can lose it.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
