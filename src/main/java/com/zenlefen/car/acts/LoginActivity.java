/*
 * Runs the sign-in screen: it restores a remembered phone and password, lets input watchers enable
 * the login button, and sends a signed login request whose success stores the account and session
 * and opens the main screen. Login first needs write access to external storage. Once that is
 * granted, initAfterPermission does one-time setup (image loader, bundled database copy, database
 * config) and asks the server whether an update is required. The flags storageGranted,
 * hasNewVersion and downloadDone tie these flows together. A required update blocks login until
 * the new APK has been downloaded and renamed into place.
 */
package com.zenlefen.car.acts;

import android.Manifest;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.permissions.ApplyPermission;
import com.raltedor.permissions.PermissionHelper;
import com.raltedor.photoselector.util.PhotoUtils;
import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import retrofit2.Response;
import com.raltedor.utils.device.DeviceUtils;
import com.raltedor.utils.ui.ToastHelper;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.forgot.ForgotPasswordActivity;
import com.zenlefen.car.acts.home.MainActivity;
import com.zenlefen.car.acts.register.RegisterActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.CodeButtonWatcher;
import com.zenlefen.car.business.DialUtils;
import com.zenlefen.car.business.InputValidator;
import com.zenlefen.car.business.SessionManager;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.UserInfo;
import com.zenlefen.car.model.Version;
import com.zenlefen.car.utils.AppVersion;
import com.zenlefen.car.utils.ParamUtils;
import com.zenlefen.car.utils.ScreenUtils;
import com.zenlefen.car.utils.analytics.EventTracker;
import com.zenlefen.car.utils.analytics.PageTracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks {
    @InjectView(R.id.loginTitle)
    private TextView loginTitleView;
    @InjectView(R.id.login_phone)
    private EditText phoneInput;
    @InjectView(R.id.login_password)
    private EditText passwordInput;
    @InjectView(R.id.loginBtn)
    private Button loginButton;
    @InjectView(R.id.login_agree)
    private CheckBox agreeCheckBox;

    private ApiService apiService;
    private String phone, password;
    /**
     * storageGranted is set only by initAfterPermission when the permission is held. hasNewVersion
     * is set by the version check. downloadDone is set once the downloaded APK has been renamed.
     * requestLogin and onLoginClick read them to decide whether a login may proceed.
     */
    private boolean storageGranted, downloadDone, hasNewVersion;
    /**
     * Holds the last path segment of the update URL. It stays null when the URL has no slash, and
     * then the fallback file name is used everywhere the file is built.
     */
    private String apkFileName;
    /**
     * Mirrors the checkbox. Each login click saves it as saveLogin, and after a successful login
     * it decides whether the password is stored or blanked.
     */
    private boolean rememberPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleLayout();
        // apiService must exist before initAfterPermission runs, because that method can go
        // straight on to checkAppVersion, which uses it.
        apiService = httpHelper.create(ApiService.class);
        restoreSavedLogin();
        initAfterPermission();
    }

    private void initTitleLayout() {
        ScreenUtils.setStatusBarColor(this, 0);
        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin is the status bar height plus 30, so the title sits below the status bar
        // instead of under it.
        layoutParams.setMargins(0, statusBarHeight + 30, 0, 0);
        loginTitleView.setLayoutParams(layoutParams);
        loginTitleView.setGravity(Gravity.CENTER);
    }

    private void restoreSavedLogin() {
        String savedLoginAccount = com.raltedor.utils.prefs.PrefsUtils.getString(this, "client_account");
        String savedLoginPwd = com.raltedor.utils.prefs.PrefsUtils.getString(this, "client_pwd");
        // The account is restored whenever one is stored, but the password is filled in only when
        // saveLogin is true.
        if (!TextUtils.isEmpty(savedLoginAccount)) {
            com.raltedor.utils.ui.TextBinder.setText(phoneInput, savedLoginAccount);
        }
        rememberPassword = com.raltedor.utils.prefs.PrefsUtils.getBoolean(this, "saveLogin");
        if (rememberPassword) {
            agreeCheckBox.setChecked(true);
            if (!TextUtils.isEmpty(savedLoginPwd)) {
                com.raltedor.utils.ui.TextBinder.setText(passwordInput, savedLoginPwd);
            }
        }
        // The text watchers are attached only after the restored text is set, so they never see
        // it. The button therefore has to be enabled here by hand when both stored values are
        // non-empty.
        if (!TextUtils.isEmpty(savedLoginAccount) && !TextUtils.isEmpty(savedLoginPwd)) {
            loginButton.setTextColor(getResources().getColor(R.color.app_login));
            loginButton.setEnabled(true);
        }
        // Each field gets its own watcher instance, and both watch the same pair of fields and the
        // same button.
        phoneInput.addTextChangedListener(createFormWatcher());
        passwordInput.addTextChangedListener(createFormWatcher());
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> rememberPassword = isChecked);
    }

    private CodeButtonWatcher createFormWatcher() {
        return new CodeButtonWatcher(this, phoneInput, passwordInput, loginButton);
    }

    @OnClick(R.id.login_forget)
    private void onForgotPasswordClick(View view) {
        com.raltedor.utils.router.ActivityRouter.from(this).to(ForgotPasswordActivity.class).start();
    }

    @OnClick(R.id.login_register)
    private void onRegisterClick(View view) {
        com.raltedor.utils.router.ActivityRouter.from(this).to(RegisterActivity.class).start();
    }

    @OnClick(R.id.loginBtn)
    private void onLoginClick(View view) {
        // Without the storage permission, a click re-runs the permission step instead of logging
        // in. The user has to click again once access is granted.
        if (!storageGranted) {
            initAfterPermission();
            return;
        }
        phone = com.raltedor.utils.ui.TextBinder.getText(phoneInput);
        password = com.raltedor.utils.ui.TextBinder.getText(passwordInput);
        if (!InputValidator.validateLogin(this, phone, password)) {
            return;
        }
        // The remember choice is saved before the request is sent, so it is kept even when the
        // login then fails.
        com.raltedor.utils.prefs.PrefsUtils.putBoolean(activity, "saveLogin", rememberPassword);
        requestLogin();
    }

    @OnClick(R.id.serviceCall)
    private void onServiceCallClick(View view) {
        DialUtils.showServiceDialog(this, getString(R.string.service_call));
    }

    private void requestLogin() {
        // Login is refused only while a required update is known and its download has not
        // finished. If the version check failed, hasNewVersion stays false and login goes ahead.
        if (hasNewVersion && !downloadDone) {
            ToastHelper.show(this, "请更新完最新版本再登录，谢谢！");
            return;
        }
        addSubscription(ObservableRequest.Builder.create(apiService.login(buildLoginParams())).setLoadingView(this)
                .setCallback(new BaseSubscriber<BaseEntity<UserInfo>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<UserInfo> entity) {
                        PageTracker.signInProfile(phone);
                        EventTracker.trackSignIn(activity, phone);
                        onLoginSuccess(entity.getData());
                    }
                }).subscribe());
    }

    private void onLoginSuccess(UserInfo userInfo) {
        // When the phone matches the stored account, only the password is rewritten and
        // saveUserInfo gets false. A different phone overwrites the account as well and passes
        // true. In both branches an unticked box stores an empty password, clearing any earlier
        // one.
        if (phone.equals(com.raltedor.utils.prefs.PrefsUtils.getString(this, "client_account"))) {
            com.raltedor.utils.prefs.PrefsUtils.putString(this, "client_pwd", rememberPassword ? password : "");
            SessionManager.saveUserInfo(this, userInfo, false);
        } else {
            com.raltedor.utils.prefs.PrefsUtils.putString(this, "client_account", phone);
            com.raltedor.utils.prefs.PrefsUtils.putString(this, "client_pwd", rememberPassword ? password : "");
            SessionManager.saveUserInfo(this, userInfo, true);
        }
        com.raltedor.utils.router.ActivityRouter.from(this).to(MainActivity.class).finish(true).start();
    }

    /**
     * Builds the five request fields. The device token falls back to "unKnow" when none is stored,
     * and the timestamp is in milliseconds.
     */
    private Map<String, String> buildLoginParams() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("androidDeviceTokens", com.raltedor.utils.prefs.PrefsUtils.getString(this, "deviceToken", "unKnow"));
        params.put("deviceNumber", DeviceUtils.getDeviceModelInfo());
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        // The signature covers the joined fields plus a fixed suffix, digested by TextDigest and
        // then again by SignDigest. It is computed before "sign" is put into the map, so the
        // signature never covers itself. If SignDigest throws, sign stays null and is put into the
        // map anyway.
        String signStr = com.raltedor.utils.digest.TextDigest.digest(ParamUtils.joinParams(params) + "YOUR_SIGN_SALT");
        String sign = null;
        try {
            sign = com.raltedor.utils.digest.SignDigest.digest(signStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("sign", sign);
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    /**
     * The same request code 100 is passed to requestPermissions below. Setup is guarded by the
     * isInitFramework preference, and that flag is written only after the database step succeeds.
     * An IOException leaves it false, so setup is attempted again on the next call.
     */
    @ApplyPermission(100)
    public void initAfterPermission() {
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            storageGranted = true;
            if (!com.raltedor.utils.prefs.PrefsUtils.getBoolean(this, "isInitFramework", false)) {
                com.raltedor.image.ImageLoaderConfig.init(this, com.raltedor.utils.AppConfig.IMAGE_DIR, R.drawable.photo_no_picture, R.drawable.photo_no_picture);
                try {
                    // The bundled car.db is copied from the assets only when no file exists yet,
                    // so an existing database on the device is never overwritten.
                    if(!com.raltedor.utils.file.FileUtils.isFileExists(com.raltedor.utils.AppConfig.DATABASE_DIR + "car.db")) {
                        AssetManager assetManager = getAssets();
                        InputStream is = assetManager.open("car.db");
                        com.raltedor.utils.file.FileUtils.writeFile(com.raltedor.utils.AppConfig.DATABASE_DIR + "car.db", is);
                    }
                    initDatabase();
                    com.raltedor.utils.prefs.PrefsUtils.putBoolean(this, "isInitFramework", true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The version check runs on every call made while the permission is held, including
            // the re-run from onActivityResult.
            checkAppVersion();
        } else {
            PermissionHelper.requestPermissions(this, getString(R.string.rationale_sdcard), 100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    private void checkAppVersion() {
        addSubscription(ObservableRequest.Builder.create(apiService.getAppVersion())
                .setCallback(new BaseSubscriber<BaseEntity<Version>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<Version> entity) {
                        // hasNewVersion is set before the dialog appears, so login stays blocked
                        // however the dialog is answered.
                        if (AppVersion.isUpdateRequired(activity, entity.getData().getVersion())) {
                            hasNewVersion = true;
                            showUpdateDialog("发现新版本，请立即更新", entity.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.show(activity, "连接服务器失败，请稍候尝试");
                    }
                }).subscribe());
    }

    /**
     * Touches outside the dialog do not cancel it, and any answer other than the positive one
     * finishes this activity. The user either updates or leaves.
     */
    private void showUpdateDialog(String info, Version version) {
        new MaterialDialog.Builder(activity)
                .title("版本更新提示")
                .content(info)
                .positiveText("立即更新")
                .negativeText("稍后再说")
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.START)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .canceledOnTouchOutside(false)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        downloadAndInstall(version);
                    } else {
                        finish();
                    }
                })
                .show();
    }

    private void downloadAndInstall(Version version) {
        // The URL must be non-empty and contain ".apk" somewhere. lastIndexOf only tests presence,
        // so a URL with a query string after ".apk" also passes.
        if (TextUtils.isEmpty(version.getUrl())) {
            ToastHelper.show(this, "更新文件不存在，请联系管理员");
            return;
        }
        if (version.getUrl().lastIndexOf(".apk") == -1) {
            ToastHelper.show(this, "更新文件不存在，请联系管理员");
            return;
        }
        // For a path ending "dl/car.apk", last points at the final slash and apkFileName becomes
        // "car.apk".
        int last = version.getUrl().lastIndexOf("/");
        if (last != -1) {
            apkFileName = version.getUrl().substring(last + 1);
        }
        File apkFile = new File(com.raltedor.utils.AppConfig.UPDATE_APK_DIR, TextUtils.isEmpty(apkFileName) ? "car-release-1.4.5.apk" : apkFileName);
        // A file already saved under the target name is installed directly, with no new download.
        if (apkFile.exists()) {
            installApk(apkFile.getAbsolutePath());
            return;
        }
        addSubscription(com.raltedor.retrofit2.download.DownloadCall.DownloadCallBuilder.create(ApiService.class)
                .setLoadingView(this)
                .setTitle("版本更新")
                .setMessage(getString(R.string.app_name) + "下载中，请稍候……")
                .setDownloadService(apiService -> apiService.downloadFile(version.getUrl()))
                .setCallback(new HttpSubscriber<Response<ResponseBody>>() {
                    @Override
                    public void onSuccess(Response<ResponseBody> response) {
                        // The body is streamed to temp.apk and renamed afterwards, so an
                        // unfinished download never sits under the final name. A failed write only
                        // shows a toast. The rename is still attempted if temp.apk exists.
                        if (!com.raltedor.utils.file.FileUtils.writeFile(com.raltedor.utils.AppConfig.UPDATE_APK_DIR + "temp.apk", response.body().byteStream())) {
                            ToastHelper.show(activity, "文件存储失败，请联系管理员");
                        }
                        File tempApkFile = new File(com.raltedor.utils.AppConfig.UPDATE_APK_DIR, "temp.apk");
                        if (tempApkFile.exists() && tempApkFile.renameTo(new File(com.raltedor.utils.AppConfig.UPDATE_APK_DIR, TextUtils.isEmpty(apkFileName) ? "car-release-1.4.5.apk" : apkFileName))) {
                            downloadDone = true;
                            // apkFile and the rename target are built from the same directory and
                            // name, so this installs the file just renamed.
                            installApk(apkFile.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a download error, any file already under the final name is deleted,
                        // so the next attempt downloads afresh instead of installing it.
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        ToastHelper.show(activity, "版本更新失败，请联系管理员");
                    }
                }).build());
    }

    /**
     * Does nothing when the file is missing. Otherwise it opens the system installer as a new
     * task, with read access granted on the URI.
     */
    private void installApk(String path) {
        File apkFile = new File(path);
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.setDataAndType(PhotoUtils.getFileUri(this, apkFile), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Some permissions have been granted
        com.raltedor.utils.logger.Logger.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied
        com.raltedor.utils.logger.Logger.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());
        // Only a permanent denial opens the settings dialog. Its request code 125 is what
        // onActivityResult checks before re-running initAfterPermission.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            new com.raltedor.permissions.dialog.SettingsDialogBuilder(this, getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(125)
                    .build()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper must receive the raw results, because that is what drives the granted
        // and denied callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to the permission helper
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 125) {
            // Re-check permissions after the user returns from the app settings screen
            initAfterPermission();
        }
    }

    /**
     * 初始化数据库文件
     */
    private void initDatabase() {
        // The name "car.db" and DATABASE_DIR must match the file copied in initAfterPermission.
        // Write-ahead logging is enabled each time the database opens. The upgrade listener is
        // empty, so raising the version from 1 changes no tables.
        app.daoConfig = new com.raltedor.orm.DaoConfig()
                .setDbName("car.db")
                .setDbDir(new File(com.raltedor.utils.AppConfig.DATABASE_DIR))
                .setTableCreateListener((db, table) -> com.raltedor.utils.logger.Logger.d("onTableCreated：" + table.getName()))
                .setAllowTransaction(true)
                .setDbVersion(1)
                .setDbOpenListener(db -> db.getDatabase().enableWriteAheadLogging())
                .setDbUpgradeListener((db, oldVersion, newVersion) -> {
                });
    }
}
