/*
 * Edits the dealer profile and avatar. loadProfile fills the views from values saved in
 * preferences. Saving sends the nick and company name after a confirm dialog, writes them back to
 * preferences and closes the screen. The avatar path runs the camera permission check, the photo
 * picker, onActivityResult, a server request for an upload token and key, the Qiniu upload, and
 * finally saves the resulting URL to the server and to preferences. The fields clientNick and
 * clientName carry the edited values from onSaveClick to buildProfileParams and the success
 * callback.
 */
package com.zenlefen.car.acts.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.image.ImageLoader;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.permissions.ApplyPermission;
import com.raltedor.permissions.PermissionHelper;
import com.raltedor.photoselector.config.PhotoPickerConfig;
import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.utils.ui.ToastHelper;
import com.qiniu.android.storage.UploadManager;
import com.zenlefen.car.business.UploadUrlUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.QiniuEntity;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.analytics.EventTracker;
import com.zenlefen.car.views.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : 个人资料
 * </pre>
 */
@ContentView(R.layout.activity_personal)
public class PersonalActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks {
    /**
     * Created in onCreate; every request method in this class uses it.
     */
    private ApiService apiService;

    @InjectView(R.id.clinetHeader) private CircleImageView headerImage;
    @InjectView(R.id.phoneNumber) private TextView phoneText;
    @InjectView(R.id.nameEt) private EditText nameEdit;
    @InjectView(R.id.companyEt) private EditText companyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent("个人资料");
        toolbar.setRightText(R.string.save);
        apiService = httpHelper.create(ApiService.class);
        loadProfile();
    }

    private void loadProfile() {
        // A stored value of 1 locks the company field below; any other value leaves it editable.
        int pass = com.raltedor.utils.prefs.PrefsUtils.getInt(this, "realNamePass");

        String phone = com.raltedor.utils.prefs.PrefsUtils.getString(this, "client_phone");
        clientNick = com.raltedor.utils.prefs.PrefsUtils.getString(this, "client_nick");
        clientName = com.raltedor.utils.prefs.PrefsUtils.getString(this, "client_name");
        String avatar = com.raltedor.utils.prefs.PrefsUtils.getString(this, "client_header");
        com.raltedor.utils.ui.TextBinder.setText(phoneText, phone);
        com.raltedor.utils.ui.TextBinder.setText(nameEdit, clientNick);
        com.raltedor.utils.ui.TextBinder.setText(companyEdit, clientName);
        // The default drawable is used both while loading and when loading fails, so a missing
        // avatar shows the default image.
        ImageLoader.getInstance().load(avatar).into(headerImage).placeholder(R.drawable.client_header_default)
                .error(R.drawable.client_header_default).show();

        if (pass == 1) {    // 通过了不能再编辑，资料不能修改
            companyEdit.setEnabled(false);
            companyEdit.setTextColor(getResources().getColor(R.color.gray_af));
        }
    }

    @OnClick(R.id.toolbar_tv_right)
    private void onSaveClick(View view) {
        // The phone text is only checked for emptiness here; buildProfileParams does not send it.
        String phone = com.raltedor.utils.ui.TextBinder.getText(phoneText);
        clientNick = com.raltedor.utils.ui.TextBinder.getText(nameEdit);
        clientName = com.raltedor.utils.ui.TextBinder.getText(companyEdit);
        // The company name may be empty; buildProfileParams then leaves it out.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(clientNick)) {
            ToastHelper.show(this, "手机号码和真实姓名不能为空");
            return;
        }

        new MaterialDialog.Builder(this)
                .content("确定编辑经销商资料？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        // 更新经销商资料
                        updateProfile();
                    }
                }).show();
    }

    /**
     * Loaded in loadProfile, overwritten in onSaveClick, and read by buildProfileParams and by the
     * success callback of updateProfile.
     */
    private String clientNick;
    private String clientName;

    @OnClick(R.id.header_person)
    private void onHeaderClick(View view) {
        // 个人中心，点击头像
        EventTracker.trackSimpleEvent(this, "personal_header");
        // The picker opens only once the camera permission is held.
        requestCameraPermission();
    }

    private void updateProfile() {
        addSubscription(
                com.raltedor.retrofit2.adapter.ObservableRequest.Builder.create(apiService.updateDealer(LoginPrefs.getStoredToken(activity), buildProfileParams()))
                        .setLoadingView(this)
                        .setCallback(new BaseSubscriber() {
                            @Override
                            public void onSuccessResult(Object o) {
                                handleResult((BaseEntity) o);
                            }

                            public void handleResult(BaseEntity<String> baseEntity) {
                                // Preferences are updated only after the server accepts the
                                // change, so loadProfile shows the new values next time. The
                                // screen then closes.
                                ToastHelper.show(activity, baseEntity.getData());
                                com.raltedor.utils.prefs.PrefsUtils.putString(activity, "client_nick", clientNick);
                                com.raltedor.utils.prefs.PrefsUtils.putString(activity, "client_name", clientName);
                                PersonalActivity.this.finish();
                            }
                        }).subscribe()
        );
    }


    /**
     * Works in two steps: the server returns an upload token and key, then the file is uploaded to
     * Qiniu under that key. Only a successful upload leads to updateHeader; on failure nothing
     * further happens and the old avatar stays.
     */
    private void uploadAvatar(final File file) {
        addSubscription(
                com.raltedor.retrofit2.adapter.ObservableRequest.Builder.create(apiService.getQiniuToken(LoginPrefs.getStoredToken(activity)))
                        .setLoadingView(this)
                        .setCallback(new HttpSubscriber<BaseEntity<QiniuEntity>>() {
                            @Override
                            public void onSuccess(BaseEntity<QiniuEntity> baseEntity) {
                                String token = baseEntity.getData().getToken();
                                String key = baseEntity.getData().getKey();
                                UploadManager uploadManager = new UploadManager(UploadUrlUtils.uploadConfig());
                                // The final null is the upload options argument, so the upload
                                // runs with default options.
                                uploadManager.put(file, key, token, (uploadedKey, info, response) -> {
                                    if (info.isOK()) {
                                        // The public URL is the server's file address of the
                                        // key that the upload reports.
                                        String url = UploadUrlUtils.fileUrl(uploadedKey);
                                        com.raltedor.utils.logger.Logger.d("complete: " + uploadedKey + "\n" + info.toString());
                                        updateHeader(url);
                                    }
                                }, null);
                            }
                        }).subscribe()
        );

    }

    /**
     * Saves the URL as the dealer portrait, then stores it and displays it. If this request fails,
     * both the image and the preferences keep the old avatar.
     */
    private void updateHeader(final String url) {
        addSubscription(
                com.raltedor.retrofit2.adapter.ObservableRequest.Builder.create(apiService.saveDealerPortrait(LoginPrefs.getStoredToken(activity), buildHeaderParams(url)))
                        .setCallback(new BaseSubscriber() {
                            @Override
                            public void onSuccessResult(Object o) {
                                handleResult((BaseEntity) o);
                            }

                            public void handleResult(BaseEntity<String> baseEntity) {
                                ToastHelper.show(activity, baseEntity.getData());
                                com.raltedor.utils.prefs.PrefsUtils.putString(activity, "client_header", url);
                                ImageLoader.getInstance().load(url).into(headerImage).placeholder(R.drawable.client_header_default)
                                        .error(R.drawable.client_header_default).show();
                            }
                        }).subscribe()
        );
    }

    /**
     * Example: nick "n1" with an empty company sends only person=n1; with company "c1", both
     * person=n1 and name=c1 are sent.
     */
    private Map<String, String> buildProfileParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("person", clientNick);
        if (!TextUtils.isEmpty(clientName))  params.put("name", clientName);

        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    private Map<String, String> buildHeaderParams(String imgUrl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("portrait", imgUrl);
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }


    /**
     * The annotation and the permission request share code 100. When permission is held, the
     * picker allows one photo with cropping turned on.
     */
    @ApplyPermission(100)
    private void requestCameraPermission() {
        if (PermissionHelper.hasPermissions(this, new String[]{"android.permission.CAMERA"})) {
            PhotoPickerConfig.builder()
                    .photoSelectMaxCount(1)
                    .openCropPhoto(true)
                    .launch(this);
        } else {
            // Asks with a rationale string; the outcome comes back through
            // onRequestPermissionsResult.
            PermissionHelper.requestPermissions(this, getString(R.string.rationale_camera),
                    100, new String[]{"android.permission.CAMERA"});
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs the grant; no other action is taken here.
        com.raltedor.utils.logger.Logger.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        com.raltedor.utils.logger.Logger.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());
        // A settings dialog is offered only when some permission is permanently denied. Its
        // request code 125 is handled in onActivityResult.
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
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionHelper, passing this activity, whose
        // PermissionCallbacks methods receive the outcome.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings dialog (code 125) checks the permission again and opens the
        // picker if it is now held.
        if (requestCode == 125) {
            requestCameraPermission();
        }

        // Picker results arrive under code 233 or 666. Only a successful result with exactly one
        // selected path is uploaded; an empty or multi-photo list is ignored.
        if (resultCode == RESULT_OK && (requestCode == 233
                        || requestCode == 666)) {
            if (data != null) {
                List<String> photos = data.getStringArrayListExtra("selected_photos");
                if (photos != null && photos.size() == 1) {
                    uploadAvatar(new File(photos.get(0)));
                }
            }
        }
    }

}
