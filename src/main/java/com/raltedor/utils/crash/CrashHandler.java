/*
 * Once init has run, replaces the process-wide default uncaught-exception handler and keeps the
 * previous one. When a thread dies, it writes a timestamped log of app and device details plus the
 * stack trace into the crash directory. It then uploads that file through FileUtils if an upload
 * URL was given, and only after that hands the exception to the saved handler or kills the
 * process. init must run first, because the dump reads the context that init stores.
 */
package com.raltedor.utils.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.raltedor.utils.AppConfig;
import com.raltedor.utils.date.DateUtils;
import com.raltedor.utils.file.FileUtils;
import com.raltedor.utils.logger.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Surface to handle unhandled error
 */
public class CrashHandler implements UncaughtExceptionHandler
{
    private static final boolean ENABLED = true;
    /**
     * File names are appended straight to this string with no separator added.
     */
    private static final String crashDir = AppConfig.CRASH_DIR;
    private static final String LOG_SUFFIX = ".log";
    private static final String TAG = "CrashHandler";
    // 系统默认的UncaughtException处理类
    private UncaughtExceptionHandler defaultHandler;
    // CrashHandler实例
    private static CrashHandler instance;
    // 程序的Context对象
    private Context appContext;
    private String uploadUrl;
    /**
     * Set by dumpCrash just before writing and read by uploadCrash; it stays null until a dump
     * finds storage mounted.
     */
    private File crashFile;

    /**
     * 保证只有一个CrashHandler实例
     */
    public static CrashHandler getInstance()
    {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private CrashHandler()
    {
    }

    /**
     * 初始化
     */
    public void init(Context ctx, String url)
    {
        // The previous default must be read before this instance is installed; if it were read
        // afterwards it would be this handler itself, and uncaughtException would call back into
        // itself.
        uploadUrl = url;
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is kept instead of the one passed in, so a short-lived component
        // such as an Activity is not held for the life of the process.
        appContext = ctx.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex)
    {
        try {
            // Dump and upload run before forwarding because the default handler normally ends the
            // process; an IOException from them is printed and forwarding still happens.
            dumpCrash(ex);
            uploadCrash();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 打印出当前调用栈信息
        ex.printStackTrace();
        // 如果系统提供了默认的异常处理器，则交给系统去结束我们的程序，否则就由我们自己结束自己
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 收集异常信息
     *
     * @throws IOException
     */
    private void dumpCrash(Throwable ex) throws IOException
    {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Logger.d(TAG, "sdcard unmounted,skip dump exception");
            return;
        }
        File file = new File(crashDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String timestamp = DateUtils.formatFileTimestamp(System.currentTimeMillis());
        // The timestamp has one-second resolution, so two dumps in the same second get the same
        // name and FileWriter overwrites the earlier file.
        crashFile = new File(crashDir + timestamp + LOG_SUFFIX);
        try {
            // The log holds the timestamp line, the version and device lines, a blank line, then
            // the stack trace; if any step fails, only a debug message is logged.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(crashFile)));
            pw.println(timestamp);
            writeAppInfo(pw);
            pw.println();
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            Logger.d(TAG, "dump crash info failed");
        }
    }

    /**
     * 收集App信息
     *
     * @param pw
     * @throws PackageManager.NameNotFoundException
     */
    private void writeAppInfo(PrintWriter pw) throws PackageManager.NameNotFoundException
    {
        Context ctx = appContext;
        // App版本
        PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print("VersionName: ");
        pw.print(pi.versionName);
        pw.print("_VersionCode: ");
        pw.println(pi.versionCode);
        // Android版本号
        pw.print("OS Version: ");
        pw.print("RELEASE：");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_SDK_INT：");
        pw.println(Build.VERSION.SDK_INT);
        // 手机制造商
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);
        // 手机型号
        pw.print("Model: ");
        pw.println(Build.MODEL);
        // CPU architecture
        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }

    /**
     * 上传异常信息
     */
    private void uploadCrash()
    {
        // Upload needs both a non-empty URL from init and a dump path; if storage was never
        // mounted no path is set and nothing is sent.
        if (!TextUtils.isEmpty(uploadUrl) && crashFile != null) {
            FileUtils.upload(crashFile, uploadUrl);
        }
    }
}
