/*
 * Implements press-back-twice-to-exit. A first back press shows a toast and records its time in
 * exitTime, which both handlers share. A second press within 2000 ms finishes the activity or ends
 * the process.
 */
package com.raltedor.utils.device;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * 帮助退出类
 */
public class ExitHelper {
    /**
     * Starts at zero, so the first press always falls outside the 2000 ms window and only shows
     * the toast.
     */
    private static long exitTime = 0L;

    public static void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 监听按下返回键返回事件
     *
     * @param context
     */
    public static void handleBackPress(Context context, int keyCode, KeyEvent event) {
        // Repeated events from a held key are ignored. The context must be an Activity, because
        // the second press casts it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
            if (System.currentTimeMillis() - exitTime > 2000L) {
                Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ((Activity) context).finish();
            }
    }

    /**
     * 监听按下返回键返回退出事件
     *
     * @param context
     */
    public static void handleBackPressAndExit(Context context, int keyCode, KeyEvent event, boolean system) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (System.currentTimeMillis() - exitTime > 2000L) {
                Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // true ends the VM with System.exit(0); false kills this process by its own pid.
                if (system) {
                    System.exit(0);
                } else {
                    exitApp();
                }
            }
        }
    }
}
