/*
 * Reads this app's own package record through PackageManager to get its label, version code and
 * version name, and uses fixed values when the lookup throws. The two version getters also write
 * what they read into preferences through PrefsHelper on every successful call. getDeviceId keeps
 * a random identifier under one preferences key, so it outlives process restarts. getInstalledApps
 * scans every installed package and keeps those without the system flag.
 */
package com.raltedor.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.raltedor.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppInfo {

    /**
     * Looks up this app's own package with flag 0, so no component lists are filled in; only basic
     * fields such as applicationInfo and the version values are read below.
     */
    public static PackageInfo getPackageInfo(Context context)
            throws PackageManager.NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        if (pi != null) {
            return pi;
        } else {
            return new PackageInfo();
        }
    }

    public static String getAppName(Context context) {
        String appName = "unFound Application";
        // The fallback name is kept only when the package lookup throws. The label may be a
        // resource or a literal text.
        try {
            appName = getPackageInfo(context).applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }


    public static int getVersionCode(Context context) {
        int versionCode = 111;
        try {
            // The installed code is read each time, so an update is seen at once, and stored in
            // preferences.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            PrefsHelper.putInt(context, AppConfig.VERSION_CODE_KEY, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the lookup fails nothing is written, so the stored preference keeps what an
            // earlier successful call saved; getVersionName behaves the same way.
            versionCode = 111;
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "1.1.1";
        try {
            // The installed name is read each time, so an update is seen at once, and stored in
            // preferences.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            PrefsHelper.putString(context, AppConfig.VERSION_NAME_KEY, versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.1.1";
        }
        return versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        String deviceId = PrefsHelper.getString(context, AppConfig.UNIQUE_ID_KEY);
        // An empty stored value counts as absent. The first call, or any call after the key is
        // cleared, creates a new random UUID and saves it, and later calls return the saved text
        // unchanged.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            PrefsHelper.putString(context, AppConfig.UNIQUE_ID_KEY, deviceId);
        }
        return deviceId;
    }

    public static List<PackageInfo> getInstalledApps(Context context) { /* 获取本机安装的APP列表*/
        List<PackageInfo> apps = new ArrayList<>();
        PackageManager pManager = context.getPackageManager();
        //获取手机内所有应用
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        for (int i = 0; i < paklist.size(); i++) {
            // FLAG_SYSTEM is a single bit, so the AND is zero for packages without it and nonzero
            // for system packages; only the zero case is kept.
            PackageInfo pak = paklist.get(i);
            //判断是否为系统应用
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                apps.add(pak);
            }
        }
        return apps;
    }

}
