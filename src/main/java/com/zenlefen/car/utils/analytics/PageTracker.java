/*
 * Wraps MobclickAgent page and session calls, naming each page by the runtime class name of the
 * Context passed in.
 */
package com.zenlefen.car.utils.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class PageTracker {

    public static void disableDurationTracking() {
        // 禁止默认的页面统计方式
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Pair this with onPagePause on the same Context so that the page end matches the start by
     * class name.
     */
    public static void onPageResume(Context context) {
        MobclickAgent.onPageStart(context.getClass().getName());
        MobclickAgent.onResume(context);
    }

    public static void onPagePause(Context context) {
        MobclickAgent.onPageEnd(context.getClass().getName());
        MobclickAgent.onPause(context);
    }

    /**
     * Records the page alone, without the session resume or pause calls.
     */
    public static void startPage(Context context) {
        MobclickAgent.onPageStart(context.getClass().getName());
    }

    public static void endPage(Context context) {
        MobclickAgent.onPageEnd(context.getClass().getName());
    }

    public static void signInProfile(String accountId) {
        MobclickAgent.onProfileSignIn(accountId);
    }

    public static void signOutProfile() {
        MobclickAgent.onProfileSignOff();
    }
}
