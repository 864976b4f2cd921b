/*
 * Wraps the default SharedPreferences of the given context in static put, get, remove and clear
 * calls. Every write opens its own editor and ends with apply, which saves asynchronously while
 * reads see the new value at once.
 */
package com.raltedor.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences. A missing key reads as "" (String), -1
 * (int, long, float) or false (boolean) unless the caller passes a default.
 */
public class PrefsUtils {

    private static SharedPreferences prefs(Context context) {
        // Each call fetches the preferences again; no instance is kept here.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores the value under the type it has at run time: String, Integer, Long, Float or Boolean;
     * anything else is stored as its toString().
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        // Reading a key stored under another type, such as an int read as a String, throws
        // ClassCastException from SharedPreferences.
        return prefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key) {
        // -1 can also be stored as a real value, so this call cannot tell it from a missing key.
        return prefs(context).getInt(key, -1);
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, -1L);
    }

    public static float getFloat(Context context, String key) {
        // -1f is the default here too; this class has no getFloat that takes a default.
        return prefs(context).getFloat(key, -1f);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void remove(Context context, String... keys) {
        // All keys go into one editor, so they are removed in a single apply.
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static void clear(Context context) {
        // Removes every key in the default preferences file, not only those written through this
        // class.
        prefs(context).edit().clear().apply();
    }
}
