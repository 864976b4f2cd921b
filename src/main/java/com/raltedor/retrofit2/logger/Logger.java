/*
 * Formats network log lines and passes them to android.util.Log; one static Settings object holds
 * the default tag and the format options, and every call reads it, so init and the Settings chain
 * change all later output.
 */
package com.raltedor.retrofit2.logger;

import android.util.Log;

/**
 * 网络请求日志：debug 用 init() 设置的标签，error 用调用方给的标签
 */
public final class Logger {

    /**
     * Created once; init returns this same instance, so calling init again only replaces the tag
     * and keeps earlier format choices.
     */
    private static final Settings settings = new Settings();

    private Logger() {/* cannot be instantiated */}

    /**
     * 设置日志标签，返回的 Settings 可继续设置输出格式
     */
    public static Settings init(String tag) {
        settings.tag = tag;
        return settings;
    }

    public static void debug(String message) {
        Log.d(settings.tag, format(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, format(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, format(message));
    }

    /**
     * Prefixes the thread name and methodCount caller frames (skipping methodOffset of them) as
     * the settings ask.
     */
    private static String format(String message) {
        StringBuilder builder = new StringBuilder();
        if (settings.showThreadInfo) {
            builder.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // trace[0] is getStackTrace, [1] format, [2] the Logger method, [3] its caller.
        int first = 3 + settings.methodOffset;
        // With the defaults (offset 0, count 2) the loop appends trace[3] and trace[4]; it also
        // stops at trace.length, so a short stack prints fewer frames and a large offset prints
        // none.
        for (int i = first; i < first + settings.methodCount && i < trace.length; i++) {
            builder.append(trace[i]).append('\n');
        }
        return builder.append(message).toString();
    }

    public static final class Settings {
        private String tag = "example";
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset = 0;

        /**
         * Private, so the only instance is the one Logger creates.
         */
        private Settings() {
        }

        public Settings hideThreadInfo() {
            showThreadInfo = false;
            return this;
        }

        public Settings methodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Settings methodOffset(int methodOffset) {
            this.methodOffset = methodOffset;
            return this;
        }
    }
}
