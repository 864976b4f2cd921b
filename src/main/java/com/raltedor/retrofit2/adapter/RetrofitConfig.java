/*
 * Holds network settings in static fields shared by the whole process. Callers write them through
 * the nested Settings setters and read them through the RetrofitConfig getters. The only getter
 * that adds a default is the log tag getter, which falls back to a fixed name.
 */
package com.raltedor.retrofit2.adapter;

import android.text.TextUtils;

import com.raltedor.retrofit2.logger.Logger;
import com.raltedor.retrofit2.ssl.CertificateLoader;
import com.raltedor.retrofit2.ssl.CertificateLoader.CertificateStore;

import java.io.InputStream;

import javax.net.ssl.HostnameVerifier;

/**
 * Retrofit配置参数
 */
public class RetrofitConfig {
    /**
     * 获取调试标志
     */
    public static boolean isDebug() {
        // All getters read process-wide static settings. Until the matching Settings setter runs,
        // they return false or null.
        return Settings.debug;
    }

    /**
     * 获取baseUrl
     */
    public static String getBaseUrl() {
        return Settings.baseUrl;
    }

    /**
     * 获取日志标志
     */
    public static String getDefaultTag() {
        // TextUtils.isEmpty covers both null and empty, so an unset or blank tag yields "example".
        return TextUtils.isEmpty(Settings.defaultTag) ? "example" : Settings.defaultTag;
    }

    /**
     * 获取主机验证
     */
    public static HostnameVerifier getHostnameVerifier() {
        return Settings.hostnameVerifier;
    }

    /**
     * 获取证书配置
     */
    public static CertificateStore getCertificate() {
        return Settings.certificate;
    }

    /**
     * The write side of the configuration. Its private constructor leaves only the static setters,
     * and each call to a setter replaces the previous value.
     */
    public static class Settings {

        private static boolean debug;
        private static String defaultTag;
        private static String baseUrl;
        private static HostnameVerifier hostnameVerifier;
        private static CertificateStore certificate;
        private Settings() {/* cannot be instantiated */}
        /**
         * 调试开关
         */
        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }

        /**
         * 带logger的调试开关
         */
        public static void setDebugWithLogger(boolean isDebug, String tag) {
            // The flag is stored before the check, so turning debugging off still changes
            // isDebug(), while the logger is left as it was.
            debug = isDebug;
            if (!debug) {
                return;
            }
            // The Logger is initialized only when debugging is on. It uses the given tag, or the
            // same "example" fallback, and sets both method count and method offset to 0.
            Logger.init(TextUtils.isEmpty(tag) ? "example" : tag).hideThreadInfo().methodCount(0).methodOffset(0);
        }

        /**
         * baseUrl
         */
        public static void setBaseUrl(String baseUrl) {
            Settings.baseUrl = baseUrl;
        }

        /**
         * 主机认证
         */
        public static void setHostnameVerifier(HostnameVerifier verifier) {
            Settings.hostnameVerifier = verifier;
        }

        /**
         * 设置证书（以流的方式）
         * @param cerInputStreams   证书
         * @param bksInputStream    公钥
         * @param password          公钥密码
         */
        public static void setCertificate(InputStream[] cerInputStreams, InputStream bksInputStream,
                                          String password) {
            // CertificateLoader.load builds the store from the streams at once, and whatever it
            // returns replaces the stored value.
            Settings.certificate = CertificateLoader.load(cerInputStreams, bksInputStream, password);
        }
    }
}
