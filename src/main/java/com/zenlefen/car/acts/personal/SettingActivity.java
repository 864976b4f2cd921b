/*
 * Settings screen that toggles push notifications, shows and clears the combined size of four app
 * directories, opens password reset, and logs out. The pushOpen flag is loaded from preferences in
 * onCreate and is flipped only by the push SDK's success callbacks. messageHandler then applies
 * the flag to the switch icon and saves it. Clearing and logging out both ask for confirmation in
 * a dialog and act only on the positive button.
 */
package com.zenlefen.car.acts.personal;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.AppConfig;
import com.raltedor.utils.file.FileUtils;
import com.raltedor.utils.router.ActivityRouter;
import com.raltedor.utils.prefs.PrefsUtils;
import com.raltedor.utils.ui.ToastHelper;
import com.raltedor.utils.ui.TextBinder;
import com.umeng.message.IUmengCallback;
import com.zenlefen.car.R;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.SessionManager;
import com.zenlefen.car.utils.analytics.EventTracker;
import com.zenlefen.car.utils.analytics.PageTracker;

import java.io.File;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @InjectView(R.id.pushSwitch)
    private ImageView pushSwitchView;
    @InjectView(R.id.cacheSize)
    private TextView cacheSizeView;

    /**
     * Mirrors the "isPushOpen" preference and decides whether a click on the switch disables or
     * enables push; it changes only after the SDK reports success.
     */
    private boolean pushOpen = true;

    /**
     * Built while the activity is constructed, so its callback runs on that thread's looper
     * whichever thread the push SDK answers on; the message content is ignored.
     */
    private Handler messageHandler = new Handler(message -> {
        updatePushState();
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.setting);
        // Defaults to open when the preference has never been written; only the closed state needs
        // an icon change, since the open case keeps the image the layout supplies.
        pushOpen = PrefsUtils.getBoolean(this, "isPushOpen", true);
        if (!pushOpen) {
            pushSwitchView.setImageResource(R.drawable.push_close);
        }
        refreshCacheSize();
    }

    /**
     * Reached only through messageHandler after a successful enable or disable; it writes the same
     * key onCreate reads, so the choice survives a restart.
     */
    private void updatePushState() {
        if (pushOpen) {
            pushSwitchView.setImageResource(R.drawable.push_open);
            PrefsUtils.putBoolean(activity, "isPushOpen", true);
            ToastHelper.show(activity, "开启推送成功");
        } else {
            pushSwitchView.setImageResource(R.drawable.push_close);
            PrefsUtils.putBoolean(activity, "isPushOpen", false);
            ToastHelper.show(activity, "关闭推送成功");
        }
    }

    /**
     * 查询缓存大小
     */
    private void refreshCacheSize() {
        // A directory that fails to clear still has its size counted here.
        long cacheSize = FileUtils.getDirSize(new File(AppConfig.IMAGE_DIR)) +
                FileUtils.getDirSize(new File(AppConfig.CRASH_DIR)) +
                FileUtils.getDirSize(new File(AppConfig.DOWNLOAD_DIR)) +
                FileUtils.getDirSize(new File(AppConfig.UPDATE_APK_DIR));

        // With nothing cached the label is blanked rather than showing a formatted zero.
        if (cacheSize == 0) {
            TextBinder.setText(cacheSizeView, "");
        } else {
            TextBinder.setText(cacheSizeView, FileUtils.formatSize(cacheSize));
        }
    }

    @OnClick(R.id.pushSwitch)
    private void onPushSwitchClick(View view) {
        // The request goes to the push SDK; the icon and flag wait for its callback.
        if (pushOpen) {
            disablePush();
        } else {
            enablePush();
        }
    }

    @OnClick(R.id.resetPasswordRl)
    private void onResetPasswordClick(View view) {
        ActivityRouter.from(this).to(ResetPasswordActivity.class).start();
    }


    @OnClick(R.id.clearRl)
    private void onClearCacheClick(View view) {
        new MaterialDialog.Builder(this)
                .content("确定清理所有缓存？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        // All four deletions run before their results are checked, so one failing
                        // directory does not stop the others; the toast and refresh happen only
                        // when every one succeeds, otherwise the old size stays shown.
                        boolean isClearImageSuccess = FileUtils.deleteDir(AppConfig.IMAGE_DIR);
                        boolean isClearCrashSuccess = FileUtils.deleteDir(AppConfig.CRASH_DIR);
                        boolean isClearDownloadSuccess = FileUtils.deleteDir(AppConfig.DOWNLOAD_DIR);
                        boolean isClearUpdateApkSuccess = FileUtils.deleteDir(AppConfig.UPDATE_APK_DIR);
                        if (isClearImageSuccess && isClearCrashSuccess && isClearDownloadSuccess && isClearUpdateApkSuccess) {
                            ToastHelper.show(activity, "清理缓存成功！");
                            refreshCacheSize();
                        }
                    }
                })
                .show();
    }

    @OnClick(R.id.logoutBtn)
    private void onLogoutClick(View view) {
        new MaterialDialog.Builder(this)
                .content("确定退出当前用户？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        // The phone number is read and the sign-out is tracked before the session
                        // is logged out and the login screen is opened.
                        String clientPhone = PrefsUtils.getString(activity, "client_phone");
                        PageTracker.signOutProfile();
                        EventTracker.trackSignOut(activity, clientPhone);
                        SessionManager.logout(activity);
                        SessionManager.redirectToLogin(activity);
                    }
                }).show();
    }

    private void disablePush() {
        app.getPushAgent().disable(new IUmengCallback() {

            @Override
            public void onSuccess() {
                pushOpen = false;
                // Posting to messageHandler moves the icon and preference update onto the
                // handler's thread.
                messageHandler.sendEmptyMessage(81);
            }

            @Override
            public void onFailure(String code, String message) {
                // On failure pushOpen keeps its value, so the next click retries the same action;
                // the toast is posted to the UI thread because the callback thread is not fixed.
                runOnUiThread(() -> ToastHelper.show(activity, "关闭推送失败"));
            }
        });
    }

    private void enablePush() {
        app.getPushAgent().enable(new IUmengCallback() {

            @Override
            public void onSuccess() {
                // Same flow as disablePush, with the flag set to open before the handler applies
                // it.
                pushOpen = true;
                messageHandler.sendEmptyMessage(81);
            }

            @Override
            public void onFailure(String code, String message) {
                runOnUiThread(() -> ToastHelper.show(activity, "开启推送失败"));
            }
        });
    }

}
