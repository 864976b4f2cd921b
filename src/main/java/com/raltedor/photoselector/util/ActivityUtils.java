/*
 * Reports whether a context can still be used for UI work.
 */
package com.raltedor.photoselector.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * Activity工具类
 *
 */
public class ActivityUtils {

    public static boolean isActivityAlive(Context context) {
        // A null context or a context that is not an Activity counts as alive.
        return context == null || !(context instanceof Activity) || isActivityAlive((Activity) context);
    }

    // null 视为可用；已销毁或正在结束时返回 false
    private static boolean isActivityAlive(Activity activity) {
        // isDestroyed only exists from API 17, so below that only isFinishing is checked.
        return activity == null || !((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) || activity.isFinishing());
    }
}
