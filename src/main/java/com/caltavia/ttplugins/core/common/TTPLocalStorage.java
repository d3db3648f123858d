/*
 * Thin wrapper over one private SharedPreferences file. Writes use apply, so they return at once
 * and reach disk asynchronously, while reads see the new value right away.
 */
package com.caltavia.ttplugins.core.common;

import android.content.Context;
import android.content.SharedPreferences;

/** The plug-ins' persistent key-value store, kept in SharedPreferences. */
public class TTPLocalStorage {
    private final SharedPreferences mPreferences;

    public TTPLocalStorage(Context context) {
        mPreferences = context.getSharedPreferences("ttp_local_storage", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A key that was never set reads as null.
        return mPreferences.getString(key, null);
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        // Reading a key that was stored as a string throws ClassCastException.
        return mPreferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
