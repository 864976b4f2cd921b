/*
 * Sends debug lines to logcat and to one shared LogWriter, which writes them to file only after
 * file logging was enabled.
 */
package com.raltedor.utils.logger;

import android.util.Log;

import com.raltedor.utils.ConfigHelper;

/**
 * Debug log. {@link #init(String)} sets the tag of {@link #d(String)}; until then the tag is
 * {@link ConfigHelper#getLogTag()}. With file logging on, each line is also appended to the file.
 */
public class Logger {

    private static String tag;
    private static final LogWriter WRITER = new LogWriter();

    /**
     * Sets the tag and returns the writer that can switch file logging on.
     */
    public static LogWriter init(String logTag) {
        tag = logTag;
        return WRITER;
    }

    public static void d(String msg) {
        // The fallback is read on each call while tag is null, so init can come at any time.
        d(tag != null ? tag : ConfigHelper.getLogTag(), msg);
    }

    public static void d(String logTag, String msg) {
        Log.d(logTag, msg);
        WRITER.write(logTag, msg);
    }
}
