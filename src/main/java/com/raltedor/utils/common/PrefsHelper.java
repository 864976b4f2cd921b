/*
 * Gives static, typed put and get calls for preferences, each passing the context, key and value
 * unchanged to the matching PrefsUtils method, so the storage used and the defaults for missing
 * keys are decided there.
 */
package com.raltedor.utils.common;

import android.content.Context;

import com.raltedor.utils.prefs.PrefsUtils;

public class PrefsHelper {

    public static void putString(Context context, String key, String value) {
        PrefsUtils.put(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        PrefsUtils.put(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        PrefsUtils.put(context, key, value);
    }

    public static void putFloat(Context context, String key, float value) {
        PrefsUtils.put(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PrefsUtils.put(context, key, value);
    }

    public static String getString(Context context, String key) {
        return PrefsUtils.getString(context, key);
    }

    public static int getInt(Context context, String key) {
        return PrefsUtils.getInt(context, key);
    }

    public static float getFloat(Context context, String key) {
        return PrefsUtils.getFloat(context, key);
    }

    public static long getLong(Context context, String key) {
        return PrefsUtils.getLong(context, key);
    }

    public static boolean getBoolean(Context context, String key) {
        return PrefsUtils.getBoolean(context, key);
    }

    /**
     * Unlike the other methods this one is not static, so it needs a PrefsHelper instance; any
     * number of keys are passed on together as one array.
     */
    public void remove(Context context, String... keys) {
        PrefsUtils.remove(context, keys);
    }
}
