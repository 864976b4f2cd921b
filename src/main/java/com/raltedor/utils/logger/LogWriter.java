/*
 * Appends timestamped log lines to a file when switched on; until enableFileLog is called, write
 * returns at once.
 */
package com.raltedor.utils.logger;

import com.raltedor.utils.AppConfig;
import com.raltedor.utils.ConfigHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File output of {@link com.raltedor.utils.logger.Logger}: once {@link #enableFileLog()} is called, each log
 * line is appended to log.txt under Android/data/&lt;package&gt;/log/ on external storage.
 */
public class LogWriter {

    private boolean fileLog;

    public void enableFileLog() {
        fileLog = true;
    }

    public void write(String tag, String msg) {
        if (!fileLog) {
            return;
        }
        // The path is built and mkdirs run on every call, so a removed folder is recreated on the
        // next line.
        File dir = new File(AppConfig.SD_ROOT_DIR + "Android/data/" + ConfigHelper.getPackageName() + "/log/");
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The writer opens in append mode and is closed after each line, so every line costs a
        // file open.
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "log.txt"), true))) {
            pw.println(time + " " + tag + ": " + msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
