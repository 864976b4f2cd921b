/*
 * Shows a form for the legal person's name, ID number, phone, email and photos, prefilled from an
 * AuthenticationEntity passed as the "authen" extra, and sends it to the server. When the stored
 * "realNamePass" value is 1 the form is read-only: inputs are disabled, the button layout is
 * hidden and photos can only be previewed. On submit, photoPaths is split into remote URLs, which
 * stay, and local files, which move to localPicPaths. Each local file gets its own upload token
 * and is uploaded, and only after the last success does submitInfo send the form with the merged
 * URL list. photoPaths, localPicPaths, uploadedPicUrls and pendingUploadCount are state shared
 * between the dialogs, the upload callbacks and buildParams.
 */
package com.zenlefen.car.acts.personal.authenticate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.permissions.ApplyPermission;
import com.raltedor.permissions.PermissionHelper;
import com.raltedor.photoselector.config.PhotoPickerConfig;
import com.raltedor.photoselector.config.PhotoPreviewConfig;
import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.utils.AppConfig;
import com.raltedor.utils.ui.ToastHelper;
import com.qiniu.android.storage.UploadManager;
import com.zenlefen.car.business.UploadUrlUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.PhotoAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.RecyclerItemClickListener;
import com.zenlefen.car.model.AuthenticationEntity;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.QiniuEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : 法人信息
 * </pre>
 */
@ContentView(R.layout.activity_authentication_person)
public class AuthenticationPersonActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks {


    /**
     * The four inputs are filled by bindData and read back only in onSubmitClick.
     */
    @InjectView(R.id.personName)
    private EditText personNameInput;
    @InjectView(R.id.personCard)
    private EditText personCardInput;
    @InjectView(R.id.personMobile)
    private EditText personMobileInput;
    @InjectView(R.id.personEmail)
    private EditText personEmailInput;
    /**
     * Hidden by bindData when realNamePass is 1.
     */
    @InjectView(R.id.hiddenBtn)
    private LinearLayout hiddenButtonLayout;


    /**
     * Copies of the inputs taken in onSubmitClick. buildParams reads them later, possibly after
     * the asynchronous uploads finish, so edits made in the meantime are not sent.
     */
    private String legalPersonName;
    private String legalPersonId;
    private String legalPersonPhone;
    private String legalPersonEmail;

    @InjectView(R.id.recycler_view)
    private RecyclerView recyclerView;
    private PhotoAdapter photoAdapter;
    /**
     * Current photos in display order. Entries starting with "http" are already on the server, and
     * anything else is a local file path. The adapter is built over this list, and every change
     * here is followed by notifyDataSetChanged.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Local files taken out of photoPaths for the current upload round, in reverse of their
     * photoPaths order.
     */
    private ArrayList<String> localPicPaths = new ArrayList<>();

    private ApiService apiService;
    /**
     * Null when the extra is absent. The form then starts empty, and submit uses the plain
     * first-submit dialog.
     */
    private AuthenticationEntity authenticationEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent("法人信息");
        apiService = (ApiService) httpHelper.create(ApiService.class);
        authenticationEntity = (AuthenticationEntity) getIntent().getSerializableExtra("authen");
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setFocusable(false);

        // Read once here for the adapter and again on each tap in the listener below, so tap
        // behaviour follows the stored value at the moment of the tap.
        int hasPassed = com.raltedor.utils.prefs.PrefsUtils.getInt(activity, "realNamePass");
        photoAdapter = new PhotoAdapter(this, photoPaths, hasPassed != 1, 2);

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);
        // Before the pass, tapping the add cell goes through the camera permission to the picker,
        // and any other cell opens the preview with its default delete button. After the pass,
        // every tap opens the preview with deletion hidden.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            int hasPass = com.raltedor.utils.prefs.PrefsUtils.getInt(activity, "realNamePass");
            if (hasPass != 1) {
                if (photoAdapter.getItemViewType(position) == PhotoAdapter.TYPE_ADD) {
                    requestCameraPermission();
                } else {
                    PhotoPreviewConfig.builder()
                            .selectedImages(photoPaths)
                            .showPositionPhoto(position)
                            .launch(this);
                }
            } else {
                PhotoPreviewConfig.builder()
                        .selectedImages(photoPaths)
                        .showPositionPhoto(position)
                        .showDeleteButton(false)
                        .launch(this);
            }
        }));

        // Runs after the adapter exists, because filling the photos calls notifyDataSetChanged on
        // it.
        bindData();
    }

    private void bindData() {
        int hasPassed = com.raltedor.utils.prefs.PrefsUtils.getInt(this, "realNamePass");
        if (hasPassed == 1) {
            hiddenButtonLayout.setVisibility(View.GONE);
            personNameInput.setEnabled(false);
            personCardInput.setEnabled(false);
            personMobileInput.setEnabled(false);
            personEmailInput.setEnabled(false);
        }
        if (authenticationEntity != null) {
            com.raltedor.utils.ui.TextBinder.setText(personNameInput,authenticationEntity.getLegalPersonName());
            com.raltedor.utils.ui.TextBinder.setText(personCardInput,authenticationEntity.getLegalPersonId());
            com.raltedor.utils.ui.TextBinder.setText(personMobileInput,authenticationEntity.getLegalPersonPhone());
            com.raltedor.utils.ui.TextBinder.setText(personEmailInput,authenticationEntity.getLegalPersonEmail());

            String pic = authenticationEntity.getLegalPersonPic();
            if (!TextUtils.isEmpty(pic) && pic.contains("http")) {
                String[] urls = pic.split(",");
                photoPaths.clear();
                photoPaths.addAll(Arrays.asList(urls));
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @OnClick(R.id.submit)
    private void onSubmitClick(View v) {
        legalPersonName = com.raltedor.utils.ui.TextBinder.getText(personNameInput);
        legalPersonId = com.raltedor.utils.ui.TextBinder.getText(personCardInput);
        legalPersonPhone = com.raltedor.utils.ui.TextBinder.getText(personMobileInput);
        legalPersonEmail = com.raltedor.utils.ui.TextBinder.getText(personEmailInput);


        // All four text fields are required. The photos are not checked here, so the form can go
        // out with an empty photo list.
        if (TextUtils.isEmpty(legalPersonName) || TextUtils.isEmpty(legalPersonId)
                || TextUtils.isEmpty(legalPersonPhone) || TextUtils.isEmpty(legalPersonEmail)) {
            ToastHelper.show(this, "必填项不能为空，请检查后再提交");
            return;
        }
        // An existing record that already has photos gets the "confirm modify" dialog, and
        // anything else goes to showSubmitDialog. Both run the same split-and-upload step on OK.
        if (authenticationEntity != null && !TextUtils.isEmpty(authenticationEntity.getLegalPersonPic())) {
            new MaterialDialog.Builder(this)
                    .content("确定修改法人信息资料？")
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .contentGravity(GravityEnum.START)
                    .contentColorRes(android.R.color.black)
                    .positiveColorRes(R.color.red)
                    .negativeColorRes(R.color.black)
                    .onAny((dialog, which) -> {
                        if (which == DialogAction.POSITIVE) {
                            int size = photoPaths.size();
                            localPicPaths.clear();
                            // Walking backwards lets remove(i) run without shifting the indexes
                            // still to be visited. For example, [http-a, /x, /y] leaves photoPaths
                            // as [http-a] and localPicPaths as [/y, /x].
                            for (int i = size - 1; i >= 0; i--) {
                                if (!photoPaths.get(i).startsWith("http")) {
                                    localPicPaths.add(photoPaths.get(i));
                                    photoPaths.remove(i);
                                }
                            }

                            // With nothing local to upload, the form is sent right away with the
                            // remote URLs only.
                            if (localPicPaths.size() != 0) {
                                uploadPictures();
                            } else {
                                submitInfo();
                            }
                        }
                    })
                    .show();
        } else {
            showSubmitDialog();
        }

    }

    /**
     * Same confirmation path as the modify dialog in onSubmitClick, with first-submit wording.
     * Cancelling changes nothing.
     */
    private void showSubmitDialog() {
        new MaterialDialog.Builder(this)
                .content("确定提交法人信息？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        int size = photoPaths.size();
                        localPicPaths.clear();
                        for (int i = size - 1; i >= 0; i--) {
                            if (!photoPaths.get(i).startsWith("http")) {
                                localPicPaths.add(photoPaths.get(i));
                                photoPaths.remove(i);
                            }
                        }

                        if (localPicPaths.size() != 0) {
                            uploadPictures();
                        } else {
                            submitInfo();
                        }
                    }
                })
                .show();
    }

    /**
     * URLs of the files uploaded in the current round, appended in completion order rather than in
     * localPicPaths order.
     */
    private List<String> uploadedPicUrls;
    /**
     * Uploads still outstanding. It is set to the number of local files, counted down on each
     * success, and forced to 0 on the first failure.
     */
    private int pendingUploadCount;

    /**
     * Starts one token request per local file in a single loop. Each token response uploads its
     * own file under the key the server returned, so uploads run side by side and may finish in
     * any order.
     */
    protected void uploadPictures() {
        uploadedPicUrls = new ArrayList<>();
        pendingUploadCount = localPicPaths.size();
        showLoading();
        for (int i = 0; i < pendingUploadCount; i++) {
            // Set after showLoading so the loading dialog shows the submitting text.
            progressDialog.setContent("提交中，请稍后...");
            // Captured so that each asynchronous callback reads its own file from localPicPaths.
            final int index = i;
            addSubscription(com.raltedor.retrofit2.adapter.ObservableRequest.Builder.create(apiService.getQiniuToken(
                    com.raltedor.utils.prefs.PrefsUtils.getString(activity, AppConfig.TOKEN_KEY)))
                    .setCallback(new HttpSubscriber<BaseEntity<QiniuEntity>>() {
                        @Override
                        public void onSuccess(BaseEntity<QiniuEntity> model) {
                            String token = model.getData().getToken();
                            String key = model.getData().getKey();
                            File file = new File(localPicPaths.get(index));
                            // A new UploadManager per file, configured by
                            // UploadUrlUtils.uploadConfig().
                            UploadManager uploadManager = new UploadManager(UploadUrlUtils.uploadConfig());
                            uploadManager.put(file, key, token,
                                    (uploadedKey, info, response) -> {
                                        if (info.isOK()) {
                                            com.raltedor.utils.logger.Logger.d("complete: " + uploadedKey + "\n" + info.toString());
                                            // The stored URL is built from the key the upload
                                            // reports back, not from the local path.
                                            uploadedPicUrls.add(UploadUrlUtils.fileUrl(uploadedKey));
                                            onPictureUploaded();
                                        } else {
                                            onUploadFailed();
                                        }
                                    }, null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            onUploadFailed();
                        }
                    }).subscribe());
        }
    }

    // The form is submitted once the last pending upload has finished
    private void onPictureUploaded() {
        // With two files, the first success brings the count to 1 and does nothing, and the second
        // brings it to 0 and submits. After a failure the count is already 0, so a late success
        // drops it to -1 and never submits.
        pendingUploadCount--;
        if (pendingUploadCount == 0) {
            dismiss();
            submitInfo();
        }
    }

    /**
     * A failed token request or upload ends the round once: the local files go back to the
     * photos in their order, so nothing is lost and another submit uploads them again.
     */
    private void onUploadFailed() {
        // Only the first failure of a round acts, because later ones see 0 and return. Re-adding
        // from the end of localPicPaths turns [/y, /x] back into [http-a, /x, /y].
        if (pendingUploadCount > 0) {
            pendingUploadCount = 0;
            for (int i = localPicPaths.size() - 1; i >= 0; i--) photoPaths.add(localPicPaths.get(i));
            uploadedPicUrls.clear();
            photoAdapter.notifyDataSetChanged();
            dismiss();
            ToastHelper.show(activity, "上传图片失败，请稍后尝试");
        }
    }

    private void submitInfo() {
        // Sends the stored login token with the built parameters, using this activity as the
        // loading view. On success the server's message is shown and the screen is left through
        // ActivityRouter with finish(true).
        addSubscription(com.raltedor.retrofit2.adapter.ObservableRequest.Builder.create(apiService.getLegalPersonInfo(
                LoginPrefs.getStoredToken(activity), buildParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object data) {
                        // The result is cast to BaseEntity<String>, and its data is the message
                        // text shown to the user.
                        onSubmitSuccess((BaseEntity<String>) data);
                    }

                    public void onSubmitSuccess(BaseEntity<String> resp) {
                        ToastHelper.show(activity, resp.getData());
                        com.raltedor.utils.router.ActivityRouter.from(activity)
                                .finish(true)
                                .start();
                    }
                }).subscribe());
    }

    /**
     * Merges the uploaded URLs into photoPaths and then clears them, so a second call does not add
     * them twice. After a full round, photoPaths holds remote URLs only, the earlier ones first,
     * and joinList turns it into the legalPersonPic value.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("legalPersonName", legalPersonName);
        params.put("legalPersonPhone", legalPersonPhone);
        params.put("legalPersonEmail", legalPersonEmail);
        params.put("legalPersonId", legalPersonId);
        if (uploadedPicUrls != null && uploadedPicUrls.size() != 0) {
            photoPaths.addAll(uploadedPicUrls);
            uploadedPicUrls.clear();
        }
        params.put("legalPersonPic", joinList(photoPaths));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }


    /**
     * Request code 100 matches the annotation. With CAMERA granted, the picker opens with the
     * camera shown, compression on, at most two photos, and the current photoPaths preselected.
     */
    @ApplyPermission(100)
    private void requestCameraPermission() {
        if (PermissionHelper.hasPermissions(this, new String[]{"android.permission.CAMERA"})) {
            PhotoPickerConfig.builder()
                    .showCamera(true)
                    .openCompress(true)
                    .photoSelectMaxCount(2)
                    .selectedImages(photoPaths)
                    .launch(this);
        } else {
            PermissionHelper.requestPermissions(this, getString(R.string.rationale_camera),
                    100, new String[]{"android.permission.CAMERA"});
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs the grant.
        com.raltedor.utils.logger.Logger.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        com.raltedor.utils.logger.Logger.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());
        // The settings dialog appears only for a permanently denied permission. Its request code
        // 125 brings the user back through onActivityResult, which checks the permission again.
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
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionHelper with this activity as the callback
        // target.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen retries the permission check and opens the picker if
        // the permission is now granted.
        if (requestCode == 125) {
            requestCameraPermission();
        }
        // For request codes 233 and 666 with RESULT_OK, the "selected_photos" list replaces
        // photoPaths. Missing data or a missing list leaves photoPaths empty.
        if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            ArrayList<String> paths = null;
            if (data != null) {
                paths = data.getStringArrayListExtra("selected_photos");
            }
            photoPaths.clear();
            if (paths != null) photoPaths.addAll(paths);
            photoAdapter.notifyDataSetChanged();
        }
    }


}
