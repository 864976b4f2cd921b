/*
 * Reads the token through the framework's PrefsUtils under its AppConfig.TOKEN_KEY, so it finds
 * whatever was saved with that same key.
 */
package com.zenlefen.car.utils;

import android.content.Context;

import com.raltedor.utils.AppConfig;
import com.raltedor.utils.prefs.PrefsUtils;

/**
 * The login token as SessionManager stores it.
 */
public class LoginPrefs {

    public static String getStoredToken(Context context) {
        return PrefsUtils.getString(context, AppConfig.TOKEN_KEY);
    }
}
