package com.zenlato.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Helpers over the default SharedPreferences of the app.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A null value removes the key.
     */
    public static void setStringPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public static String getStringPreference(Context context, String key) {
        try {
            return getPreferences(context).getString(key, null);
        } catch (ClassCastException e) {
            return null;
        }
    }

    public static void setFloatPreference(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    /**
     * Reads a value saved with setFloatPreference (SharedPreferences has no double) and returns it
     * as a Double. The default when the key is absent or holds another type.
     */
    public static Double getDoublePreference(Context context, String key, Double defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        try {
            return Double.valueOf(preferences.getFloat(key, 0f));
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }
}
