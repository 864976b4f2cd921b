/*
 * Reads device identity and build details through Android system services and Build, and offers
 * API-level checks. getDeviceKey, getAndroidId and getDeviceModelInfo feed buildSignature.
 * buildSignature joins them with the locale language, the app version code and the caller's data,
 * then hashes the result with TextDigest. When the telephony device id is null, getDeviceKey saves
 * a generated UUID in preferences, so later calls return that same value.
 */
package com.raltedor.utils.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.raltedor.utils.AppConfig;
import com.raltedor.utils.common.AppInfo;
import com.raltedor.utils.digest.TextDigest;
import com.raltedor.utils.prefs.PrefsUtils;
import com.raltedor.utils.common.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 手机信息工具类
 */
public class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * Each check compares Build.VERSION.SDK_INT with a fixed API level; for example,
     * isSdkAtLeast21 is true on API 21 and above.
     */
    public static boolean isSdkAtLeast4() {
        return Build.VERSION.SDK_INT >= 4;
    }

    public static boolean isSdkAtLeast5() {
        return Build.VERSION.SDK_INT >= 5;
    }

    public static boolean isSdkAtLeast8() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean isSdkAtLeast9() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean isSdkAtLeast10() {
        return Build.VERSION.SDK_INT >= 10;
    }

    public static boolean isSdkAtLeast11() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isSdkAtLeast12() {
        return Build.VERSION.SDK_INT >= 12;
    }

    public static boolean isSdkAtLeast14() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isSdkAtLeast21() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * 获取设备信息
     *
     * @param context
     * @return
     */
    public static String getDeviceKey(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder deviceKey = new StringBuilder();
        String deviceId = tm.getDeviceId();
        // The result has the form operator/deviceId; without a device id it is the stored UUID.
        deviceKey.append(tm.getNetworkOperatorName() + "/" + deviceId);
        if (deviceId != null) {
            return deviceKey.toString();

        } else {
            // An empty default marks that no UUID was stored yet under FIRST_UUID_KEY. Once one is
            // saved, it is reused on later calls.
            String uuid = PrefsUtils.getString(context, AppConfig.FIRST_UUID_KEY, "");
            if (uuid.equals("")) {
                // Removing the hyphens leaves the 32 hexadecimal characters of the random UUID.
                uuid = UUID.randomUUID().toString().replace("-", "");
                PrefsUtils.putString(context, AppConfig.FIRST_UUID_KEY, uuid);
            }
            return uuid.replace("-", "");
        }
    }

    /**
     * 手机信息
     *
     * @return
     */
    public static String getDeviceModelInfo() {
        // The format is manufacturer/model/API level/release; for example, a device on API 21 with
        // release 5.0 gives <manufacturer>/<model>/21/5.0.
        String manufacturer = android.os.Build.MANUFACTURER + "/";
        String model = android.os.Build.MODEL + "/";
        String sdk = android.os.Build.VERSION.SDK_INT + "/";
        String release = android.os.Build.VERSION.RELEASE;
        return manufacturer + model + sdk + release;
    }

    /**
     * 获取MAC地址
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        String macAddress = "";
        // Any exception is printed and swallowed. Callers get an empty string when the Wi-Fi
        // service or connection info is missing, or when the MAC is blank.
        try {
            //获取wifi服务
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                if (!StringUtils.isBlank(wifiInfo.getMacAddress())) {
                    macAddress = wifiInfo.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * 获取移动设备的IMEI
     *
     * @param context
     * @return 当前设备的IMEI
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The id is returned as is, so it may be null when the device reports none.
        String imei = tm.getDeviceId();
        return imei;
    }

    /**
     * Return the android id of the device.
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        // Hyphens are stripped, matching how getDeviceKey normalizes its UUID.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toString().replace("-", "");
    }

    /**
     * 获取android id,空时返回为零
     *
     * @param context
     * @return
     */
    public static String getSafeAndroidId(Context context) {
        try {
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A blank id and a thrown exception both yield the same fixed fallback string, so the
            // method never returns null or blank.
            if (StringUtils.isBlank(androidID)) {
                return "000000000000000";
            } else {
                return androidID;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "000000000000000";
    }

    /**
     * 封装手机IMEI，IMSI，手机型号，版本号信息。
     *
     * @param context
     * @return
     */
    public static Map<String, String> getDeviceInfoMap(Context context) {
        // Values from TelephonyManager may be null and are stored as such, which HashMap allows.
        // The sdk entry holds the release string, not the API level.
        Map<String, String> params = new HashMap<String, String>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        String imsi = tm.getSubscriberId();
        String model = Build.MODEL;
        String sdk = Build.VERSION.RELEASE;
        params.put("imei", imei);
        params.put("imsi", imsi);
        // Combines model and release with ## as the separator, e.g. <model>##5.0.
        params.put("phoneMode", model + "##" + sdk);//手机型号##版本号
        params.put("model", model);
        params.put("sdk", sdk);
        return params;
    }

    /**
     * 生成签名
     *
     * @param context
     * @param data
     * @return
     */
    public static String buildSignature(Context context, String data) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        String language = configuration.locale.getLanguage();
        // Every input below goes into the hashed string, so any change in source, order or
        // separator changes every signature. getDeviceKey may also save a new UUID as a side
        // effect.
        String versionCode = String.valueOf(AppInfo.getVersionCode(context));
        String resolver = DeviceUtils.getAndroidId(context);
        String deviceInfo = DeviceUtils.getDeviceKey(context);
        String deviceModeInfo = DeviceUtils.getDeviceModelInfo();
        StringBuffer values = new StringBuffer();
        // The parts are joined as language/versionCode/androidId/deviceKey/modelInfo/data.
        // deviceKey and modelInfo contain slashes themselves, so the number of slashes per field
        // is not fixed.
        values.append(language).append("/").append(versionCode).append("/").append(resolver).append("/").append(deviceInfo).append("/").append(deviceModeInfo).append("/").append(data);
        return TextDigest.digest(values + "");
    }
}
