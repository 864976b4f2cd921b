/*
 * Keeps the logged-in user's state in shared preferences through PrefsUtils. saveUserInfo marks
 * the session as logged in and stores profile fields, optionally after logout has wiped the old
 * account. logout clears all preferences but restores the saved credentials, device token, pull
 * time and save-login flag. redirectToLogin sends the user to the login screen on a fresh task.
 */
package com.zenlefen.car.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raltedor.utils.AppConfig;
import com.raltedor.utils.prefs.PrefsUtils;
import com.zenlefen.car.acts.LoginActivity;
import com.zenlefen.car.model.UserInfo;
import com.zenlefen.car.utils.AppVersion;

public class SessionManager {

    /**
     * 先调用清楚个人信息的方法,然后将正确的个人信息存入sp
     */
    public static void saveUserInfo(final Context context, UserInfo userInfo, boolean isClear) {
        // With isClear false nothing is removed, so a field that is empty in userInfo keeps its
        // earlier stored value.
        if (isClear) {
            logout(context);
        }

        //将账户信息保存到sp
         {

            PrefsUtils.putBoolean(context, "isLogined", true);

            if (!TextUtils.isEmpty(userInfo.getPortrait())) {
                PrefsUtils.put(context,"client_header", userInfo.getPortrait());
            }

            if (!TextUtils.isEmpty(userInfo.getPerson())) {
                PrefsUtils.put(context,"client_nick", userInfo.getPerson());
            }

            if (!TextUtils.isEmpty(userInfo.getName())) {
                PrefsUtils.put(context,"client_name", userInfo.getName());
            }

            if (!TextUtils.isEmpty(userInfo.getPhone())) {
                PrefsUtils.put(context,"client_phone", userInfo.getPhone());
            }

            if (!TextUtils.isEmpty(userInfo.getToken())) {
                PrefsUtils.put(context,AppConfig.TOKEN_KEY, userInfo.getToken());
            }

            // Status and category are always written, even when they are 0.
            PrefsUtils.putInt(context, "realNamePass", userInfo.getStatus());

            PrefsUtils.putInt(context, "isSale", userInfo.getCategory());
        }
    }

    /**
     * 清空账户信息
     * 非个人信息不用清除，例如：1.保存登录，2.绑定设备的deviceToken，3.更新时间latelyPullData
     * 还有保存的账号，密码
     */
    public static void logout(Context context) {

        // These values are read before the clear below, which would otherwise erase them.
        boolean saveLogin = PrefsUtils.getBoolean(context, "saveLogin");

        String client_account = PrefsUtils
                .getString(context, "client_account");

        String client_pwd = PrefsUtils
                .getString(context, "client_pwd");

        String deviceToken = PrefsUtils
                .getString(context, "deviceToken");

        long latelyPullData = PrefsUtils
                .getLong(context, "latelyPullData");

        //清除SP值
        PrefsUtils.clear(context);

        if (!TextUtils.isEmpty(client_account)) {
            PrefsUtils.putString(context, "client_account"
                    , client_account);
        }

        if (!TextUtils.isEmpty(client_pwd)) {
            PrefsUtils.putString(context, "client_pwd"
                    , client_pwd);
        }

        // A device token of "unKnow" is not restored, the same as an empty one.
        if (!TextUtils.isEmpty(deviceToken) && !"unKnow".equals(deviceToken)) {
            PrefsUtils.putString(context, "deviceToken"
                    , deviceToken);
        }

        // A pull time of -1 or 0 is not restored.
        if (latelyPullData != -1 && latelyPullData != 0) {
            PrefsUtils.putLong(context, "latelyPullData"
                    , latelyPullData);
        }

        // Only a true flag is written back; false leaves the key absent.
        if (saveLogin) {
            PrefsUtils.putBoolean(context, "saveLogin"
                    , saveLogin);
        }

        try {
            // A key named by the current version code is set to true after the clear; if reading
            // the version code throws, the exception is printed and the key stays unset.
            String versionCode = AppVersion.getVersionCodeString(context);
            PrefsUtils.putBoolean(context, versionCode, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到登录界面
     */
    public static void redirectToLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK removes the existing task's activities, so Back does not return
        // to the ended session's screens; NEW_TASK also lets a non-Activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

}
