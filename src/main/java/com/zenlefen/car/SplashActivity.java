/*
 * Routes on launch without setting a layout: MainActivity needs both the stored "isLogined" flag
 * and a non-empty stored token, and either one missing sends the user to LoginActivity.
 */
package com.zenlefen.car;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.raltedor.utils.prefs.PrefsUtils;
import com.zenlefen.car.acts.LoginActivity;
import com.zenlefen.car.acts.home.MainActivity;
import com.zenlefen.car.utils.LoginPrefs;

/**
 * Goes on to the main screen when a session is stored (logged in, with a token), else to login.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = PrefsUtils.getBoolean(this, "isLogined")
                && !TextUtils.isEmpty(LoginPrefs.getStoredToken(this));
        // The splash finishes itself after the start, so Back from the next screen does not return
        // here.
        com.raltedor.utils.router.ActivityRouter.from(this)
                .to(loggedIn ? MainActivity.class : LoginActivity.class)
                .finish(true)
                .start();
    }
}
