/*
 * Holds process-wide settings in static fields of the nested ConfigStore. The ConfigHelper getters
 * fill in a default the first time a value is read while it is still null. Setters may run before
 * or after a getter and overwrite the stored value, but values already copied elsewhere, such as
 * the AppConfig fields, keep the earlier result. setAppId, setPackageName and setAppName ignore
 * null or empty input, so those fields are never empty once set.
 */
package com.raltedor.utils;

import android.text.TextUtils;

import com.raltedor.utils.logger.LogWriter;
import com.raltedor.utils.logger.Logger;

/**
 * 配置文件帮助类
 */
public class ConfigHelper {
    public static String getAppName() {
        if (ConfigStore.appName == null) {
            ConfigHelper.ConfigStore.setAppName(AppConfig.DEFAULT_APP_NAME);
        }
        return ConfigStore.appName;
    }

    public static String getPackageName() {
        if (ConfigStore.packageName == null) {
            ConfigHelper.ConfigStore.setPackageName("com.simon");
        }
        return ConfigStore.packageName;
    }

    /**
     * Falls back to the package name, which getPackageName ensures is non-empty, so with nothing
     * configured the id is com.simon.
     */
    public static String getAppId() {
        if (ConfigStore.appId == null) {
            if (!TextUtils.isEmpty(getPackageName())) {
                ConfigHelper.ConfigStore.setAppId(getPackageName());
            } else {
                ConfigHelper.ConfigStore.setAppId("com.simon");
            }
        }
        return ConfigStore.appId;
    }

    public static boolean isDebug() {
        return ConfigStore.debug;
    }

    public static String getLogTag() {
        if (ConfigStore.logTag == null) {
            // The default is assigned directly, so unlike setLogTag it does not call Logger.init.
            ConfigStore.logTag = AppConfig.DEFAULT_APP_NAME + " >>> ";
        }
        return ConfigStore.logTag;
    }

    public static boolean isLogined() {
        return ConfigStore.logined;
    }

    public static String getVersionCode() {
        // setVersionCode accepts null, so resetting it to null makes the next read restore
        // DEFAULT_VERSION_CODE.
        if (ConfigStore.versionCode == null) {
            ConfigHelper.ConfigStore.setVersionCode(AppConfig.DEFAULT_VERSION_CODE);
        }
        return ConfigStore.versionCode;
    }

    public static class ConfigStore {
        private static boolean debug;
        private static boolean logined;
        private static String logTag;
        private static String appId;
        private static String appName;
        private static String packageName;
        private static String versionCode;

        private ConfigStore() {
        }

        public static void setDebug(boolean debugVal) {
            debug = debugVal;
        }

        public static void setLogTag(String logTagVal) {
            logTag = logTagVal;
            Logger.init(logTagVal);
        }

        /**
         * Logger.init returns the writer on which file logging is switched on. With fileLog false
         * this behaves like the one-argument overload.
         */
        public static void setLogTag(String logTagVal, boolean fileLog) {
            logTag = logTagVal;
            LogWriter lw = Logger.init(logTagVal);
            if (fileLog) {
                lw.enableFileLog();
            }

        }

        public static void setLogined(boolean loginedVal) {
            logined = loginedVal;
        }

        public static void setAppId(String appidVal) {
            if (!TextUtils.isEmpty(appidVal)) {
                appId = appidVal;
            }

        }

        public static void setPackageName(String pn) {
            if (!TextUtils.isEmpty(pn)) {
                packageName = pn;
            }

        }

        public static void setAppName(String an) {
            if (an != null && !"".equals(an)) {
                appName = an;
            }

        }

        public static void setVersionCode(String vc) {
            versionCode = vc;
        }
    }
}
