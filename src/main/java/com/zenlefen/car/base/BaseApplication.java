/*
 * Sets up the whole process before any activity starts. onCreate publishes the instance, starts
 * tracking the front activity, and hands app name, package, version and debug flag to the
 * framework config. It then gives the network layer the server URL and turns on the crash handler,
 * image loader, analytics and push. The push token and the front activity are kept for the
 * screens. getDbConfig builds the database config on first use unless LoginActivity already set
 * one.
 */
package com.zenlefen.car.base;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.raltedor.orm.DaoConfig;
import com.raltedor.retrofit2.adapter.RetrofitConfig;
import com.raltedor.utils.AppConfig;
import com.raltedor.utils.ConfigHelper;
import com.raltedor.utils.crash.CrashHandler;
import com.raltedor.utils.prefs.PrefsUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zenlefen.car.R;
import com.zenlefen.car.utils.analytics.PageTracker;

import java.io.File;

/**
 * The process-wide set-up, run on every start: framework config, the server address, crash
 * handler, image loader, Umeng analytics and push. Also tracks the activity in front.
 */
public class BaseApplication extends Application {

    /**
     * Set first thing in onCreate; serverUrl() and getSafeContext() read it, so they work only
     * after the application has been created.
     */
    public static BaseApplication instance;

    /**
     * The database config; LoginActivity sets it on the first run, getDbConfig() builds it
     * otherwise.
     */
    public DaoConfig daoConfig;

    private Activity currentActivity;
    private PushAgent pushAgent;

    /**
     * The server's base URL, ending with "/": the system property "car.server" when set (for a
     * run against another server), else the resource server_url.
     */
    public static String serverUrl() {
        String url = System.getProperty("car.server");
        // Reads the resource through instance, so it needs onCreate to have run first.
        return url != null ? url : instance.getString(R.string.server_url);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before any activity exists, so the first screen's creation is already
        // tracked.
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());

        // Before anything loads AppConfig, whose keys and folders are fixed from these values.
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        String appName = getString(R.string.app_name);
        ConfigHelper.ConfigStore.setAppName(appName);
        ConfigHelper.ConfigStore.setPackageName(getPackageName());
        ConfigHelper.ConfigStore.setVersionCode(versionCode());
        ConfigHelper.ConfigStore.setDebug(debug);
        ConfigHelper.ConfigStore.setLogTag(appName);

        // Set in Application.onCreate, which runs before any activity's onCreate asks
        // RetrofitManager for its Retrofit.
        RetrofitConfig.Settings.setBaseUrl(serverUrl());
        RetrofitConfig.Settings.setDebugWithLogger(debug, appName);

        CrashHandler.getInstance().init(this, null);

        com.raltedor.image.ImageLoaderConfig.init(this, AppConfig.IMAGE_DIR, R.drawable.photo_no_picture, R.drawable.photo_no_picture);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        PageTracker.disableDurationTracking();
        pushAgent = PushAgent.getInstance(this);
        // The token comes back asynchronously, so it may not be stored yet when the first screen
        // opens.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // LoginActivity sends it with the login.
                PrefsUtils.putString(BaseApplication.this, "deviceToken", deviceToken);
            }

            // A failed registration stores nothing, so any token saved on an earlier run stays in
            // prefs.
            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    /**
     * Returns null only when the package manager cannot find the app's own package; that null is
     * passed on to setVersionCode.
     */
    private String versionCode() {
        try {
            return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The activity in front, for screens opened from outside an activity (the login redirect).
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Built on first call and reused afterwards, so the name, folder and version are fixed for the
     * process. The open listener turns on write-ahead logging each time the database is opened.
     */
    public DaoConfig getDbConfig() {
        if (daoConfig == null) {
            daoConfig = new DaoConfig()
                    .setDbName("car.db")
                    .setDbDir(new File(AppConfig.DATABASE_DIR))
                    .setAllowTransaction(true)
                    .setDbVersion(1)
                    .setDbOpenListener(db -> db.getDatabase().enableWriteAheadLogging());
        }
        return daoConfig;
    }

    public PushAgent getPushAgent() {
        return pushAgent;
    }

    /**
     * Creation and resume both set the current activity, so a screen counts as soon as it is
     * created. On destroy the field is cleared only if it still points at that activity. Example:
     * A resumed, then B created and resumed, then A destroyed leaves B as current.
     */
    private class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
