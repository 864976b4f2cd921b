/*
 * Stand-in for Umeng push's PushAgent (com.umeng.umsdk:push): the real SDK's classes fail bytecode
 * verification in Robolectric, this project's host, and its push service can't be reached here. It keeps
 * the calls working on this device alone: register hands out this install's device token (made once and
 * kept in the app's preferences), enable/disable switch the push flag. Nothing is sent anywhere.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("push_agent", Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void register(IUmengRegisterCallback callback) {
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        // The callback runs at once, on the caller's thread, before register returns; the Umeng
        // SDK reports the token later, after its server answers.
        callback.onSuccess(token);
    }

    public void enable(IUmengCallback callback) {
        prefs.edit().putBoolean("enabled", true).apply();
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        prefs.edit().putBoolean("enabled", false).apply();
        callback.onSuccess();
    }
}
