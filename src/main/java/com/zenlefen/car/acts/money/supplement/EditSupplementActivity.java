/*
 * Edits the supplementary material of one order: it loads the existing record for the orderId in
 * the intent, shows the order fields, the remark and a photo grid, and lets the user change the
 * remark and photos before resubmitting. selectedPhotos backs the grid, the picker and the
 * preview, and holds both remote URLs (starting with "http") and local file paths. On confirmation
 * the local paths move into pendingPhotos, each is uploaded after its own token request, and
 * pendingUploadCount counts the uploads still open. When that count reaches zero, submitSupplement
 * sends the kept and new URLs; a failed upload puts the local paths back instead.
 */
package com.zenlefen.car.acts.money.supplement;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.retrofit2.util.ParamsUtils;
import com.raltedor.utils.logger.Logger;
import com.raltedor.utils.ui.ToastHelper;
import com.qiniu.android.storage.UploadManager;
import com.zenlefen.car.business.UploadUrlUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.PhotoAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.RecyclerItemClickListener;
import com.zenlefen.car.model.AddAdvance;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.QiniuEntity;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.PriceFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改资料补充页面
 */
@ContentView(R.layout.activity_supplement_detail)
public class EditSupplementActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks {
    @InjectView(R.id.advance_order)
    private TextView orderView;
    @InjectView(R.id.advance_carInfo)
    private TextView carInfoView;
    @InjectView(R.id.advance_total_price)
    private TextView totalPriceView;
    @InjectView(R.id.advance_payment_amount)
    private TextView paymentAmountView;
    @InjectView(R.id.advance_add_date)
    private TextView addDateView;
    @InjectView(R.id.remark)
    private EditText remarkView;

    @InjectView(R.id.recycler_view)
    private RecyclerView recyclerView;

    private ApiService api;
    private PhotoAdapter photoAdapter;
    private int orderId;
    /**
     * Null until the first upload round; each round starts it as a new empty list, and
     * buildSupplementParams empties it after merging.
     */
    private ArrayList<String> uploadedUrls;
    /**
     * Uploads still outstanding in the current round; onUploadFailed sets it to zero to end the
     * round early.
     */
    private int pendingUploadCount;
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Local paths taken out of selectedPhotos for the current upload round, held in reverse
     * selection order.
     */
    private ArrayList<String> pendingPhotos = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.api = this.httpHelper.create(ApiService.class);
        this.toolbar.setTitleContent("修改资料补充");
        // Falls back to 0 when the intent has no orderId, and that value is sent as is in the
        // detail and submit requests.
        this.orderId = this.getIntent().getIntExtra("orderId", 0);
        // 照片选择
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setFocusable(false);
        this.photoAdapter = new PhotoAdapter(this, selectedPhotos, 9);
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        this.recyclerView.setAdapter(photoAdapter);
        // The add tile opens the picker behind the camera permission check; any other tile opens
        // the preview at the tapped position over the whole selection.
        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            int itemViewType = photoAdapter.getItemViewType(position);
            if (itemViewType == PhotoAdapter.TYPE_ADD) {
                openPhotoPicker();
            } else {
                // 预览
                PhotoPreviewConfig.builder().selectedImages(selectedPhotos).showPositionPhoto(position).launch(this);
            }
        }));
        //初始化数据
        this.loadAdvance();
    }

    private void loadAdvance() {
        this.addSubscription(
                ObservableRequest.Builder.create(api.getAdvanceApplyDetail(LoginPrefs.getStoredToken(activity), orderId))
                        .setCallback(new BaseSubscriber<BaseEntity<AddAdvance>>() {
                            @Override
                            public void onSuccessResult(BaseEntity<AddAdvance> response) {
                                fillAdvance(response.getData());
                            }
                        }).subscribe());
    }

    /**
     * 显示订单及补充资料信息
     *
     * @param advance 订单信息
     */
    public void fillAdvance(AddAdvance advance) {
        // Order number, car name and remark are always written; price, payment amount and add time
        // are written only when present, so a null one leaves that view's text unchanged.
        com.raltedor.utils.ui.TextBinder.setText(orderView, advance.getOrderNumber());
        com.raltedor.utils.ui.TextBinder.setText(carInfoView, advance.getCarName());

        if (advance.getTotalPrice() != null) {
            com.raltedor.utils.ui.TextBinder.setText(totalPriceView, PriceFormatter.formatMoney(advance.getTotalPrice().toString()));
        }

        if (advance.getPaymentAmount() != null) {
            com.raltedor.utils.ui.TextBinder.setText(paymentAmountView, PriceFormatter.formatMoney(advance.getPaymentAmount().toString()));
        }

        if (advance.getAddTime() != null) {
            com.raltedor.utils.ui.TextBinder.setText(addDateView, DateUtils.formatDateTime(advance.getAddTime()));
        }
        com.raltedor.utils.ui.TextBinder.setText(remarkView, advance.getSupplementExplain());

        // 加载图片
        String supplementPic = advance.getSupplementPic();
        // Only a non-empty value containing "http" replaces the selection, and two comma-separated
        // URLs become two entries; any other value keeps the current selection.
        if (!TextUtils.isEmpty(supplementPic) && supplementPic.contains("http")) {
            String[] pics = supplementPic.split(",");
            this.selectedPhotos.clear();
            this.selectedPhotos.addAll(Arrays.asList(pics));
            this.photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The toolbar back button and the system back key share one dialog, and the activity finishes
     * only on the positive button.
     */
    @Override
    protected void onToolbarBack() {
        // 提示是否退出
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        new MaterialDialog.Builder(this)
                .content("退出编辑将会丢失您当前输入的内容，是否退出？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black).positiveColorRes(R.color.red).negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        // 确定退出
                        finish();
                    }
                }).show();
    }


    /**
     * 发布补充资料
     */
    @OnClick(R.id.btn_confirm_submit)
    private void showSubmitDialog(View view) {
        new MaterialDialog.Builder(this)
                .content("确定修改资料补充？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black).positiveColorRes(R.color.red).negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        // 原有的（网络上一直存在的）
                        int photoCount = selectedPhotos.size();
                        pendingPhotos.clear();
                        // Walking from the end lets remove(i) run without shifting entries not yet
                        // visited. For [url1, A, url2, B] the loop leaves selectedPhotos as [url1,
                        // url2] and pendingPhotos as [B, A].
                        for (int i = photoCount - 1; i >= 0; i--) {
                            if (selectedPhotos.get(i).startsWith("http")) {
                                continue;
                            } else {
                                pendingPhotos.add(selectedPhotos.get(i));
                                selectedPhotos.remove(i);
                            }
                        }

                        // With no local photos there is nothing to upload, so the remaining remote
                        // URLs are submitted at once.
                        if (pendingPhotos.size() != 0) {
                            uploadPendingPhotos();
                        } else {
                            submitSupplement();
                        }
                    }
                }).show();
    }

    /**
     * 提交补充资料到服务器
     */
    public void submitSupplement() {
        // On success the server's message is shown as a toast and the activity closes.
        this.addSubscription(
                ObservableRequest.Builder.create(api.submitSupplement(LoginPrefs.getStoredToken(activity), buildSupplementParams()))
                        .setLoadingView(this)
                        .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                            @Override
                            public void onSuccessResult(BaseEntity<String> response) {
                                ToastHelper.show(activity, response.getData());
                                finish();
                            }
                        }).subscribe());
    }

    private Map<String, String> buildSupplementParams() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", String.valueOf(orderId));

        // New URLs are appended after the kept remote ones and the list is then cleared, so
        // calling this again does not add them twice.
        if (uploadedUrls != null && uploadedUrls.size() != 0) {
            // 新添加的
            selectedPhotos.addAll(uploadedUrls);
            uploadedUrls.clear();
        }
        // 照片 String外网地址,外网地址 （多张图片，使用“,"分隔）
        params.put("supplementPic", joinList(selectedPhotos));
        // 补充说明
        params.put("supplementExplain", com.raltedor.utils.ui.TextBinder.getText(remarkView));
        return ParamsUtils.build(params);
    }

    /**
     * 上传未进行过服务器的图片
     */
    protected void uploadPendingPhotos() {
        // One token request per photo starts at once, so uploads may finish in any order and
        // uploadedUrls fills in completion order, not selection order.
        uploadedUrls = new ArrayList<>();

        pendingUploadCount = pendingPhotos.size();
        showLoading();
        for (int i = 0; i < pendingUploadCount; i++) {
            progressDialog.setContent("提交中，请稍后...");

            // Captured so each callback uploads the file at its own index in pendingPhotos.
            final int index = i;
            this.addSubscription(ObservableRequest.Builder.create(api.getQiniuToken(LoginPrefs.getStoredToken(activity)))
                    .setCallback(new HttpSubscriber<BaseEntity<QiniuEntity>>() {
                        @Override
                        public void onSuccess(BaseEntity<QiniuEntity> response) {
                            String token = response.getData().getToken();
                            String key = response.getData().getKey();

                            File file = new File(pendingPhotos.get(index));
                            UploadManager uploadManager = new UploadManager(UploadUrlUtils.uploadConfig());
                            // Each upload uses the key and token from its own token response;
                            // success records the URL for the returned key and counts down,
                            // otherwise the round ends through onUploadFailed.
                            uploadManager.put(file, key, token, (uploadedKey, info, uploadResponse) -> {
                                if (info.isOK()) {
                                    Logger.d("complete: " + uploadedKey + "\n" + info.toString());
                                    // 添加到链接数组
                                    uploadedUrls.add(UploadUrlUtils.fileUrl(uploadedKey));

                                    onPhotoUploaded();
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

    /**
     * Submits only when the count lands exactly on zero. Once a failure has set it to zero, later
     * successes push it below zero: with three photos and one failure, the other two reach -1 and
     * -2 and nothing is submitted.
     */
    private void onPhotoUploaded() {
        pendingUploadCount--;
        if (pendingUploadCount == 0) {
            dismiss();
            // 上传完成
            submitSupplement();
        }
    }

    /**
     * A failed token request or upload ends the round once: the local photos go back to the
     * selection in their order, so nothing is lost and another submit uploads them again.
     */
    private void onUploadFailed() {
        // Only the first failure of a round gets past this guard; later ones see zero and do
        // nothing. Adding from the end of pendingPhotos undoes its reversal: [B, A] adds A then B,
        // so the selection becomes [url1, url2, A, B].
        if (pendingUploadCount > 0) {
            pendingUploadCount = 0;
            for (int i = pendingPhotos.size() - 1; i >= 0; i--) selectedPhotos.add(pendingPhotos.get(i));
            uploadedUrls.clear();
            photoAdapter.notifyDataSetChanged();
            dismiss();
            ToastHelper.show(activity, "上传图片失败，请稍后尝试");
        }
    }

    /**
     * 选择照片
     */
    @ApplyPermission(100)
    private void openPhotoPicker() {
        // Only the camera permission is checked, and the current selection is handed to the picker
        // as its starting selection.
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            PhotoPickerConfig.builder()
                    .showCamera(true)
                    .openCompress(true)
                    .selectedImages(selectedPhotos)
                    .launch(this);
        } else {
            // Request code 100 matches the @ApplyPermission(100) annotation on this method.
            PermissionHelper.requestPermissions(this, getString(R.string.rationale_camera), 100,
                    new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant is only logged here; this method does not reopen the picker itself.
        Logger.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Logger.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());

        // The settings dialog appears only when some permission is permanently denied; its request
        // code 125 is handled in onActivityResult.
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

        // Passes the raw result to PermissionHelper with this activity as the callback receiver
        // for the grant and denial methods above.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen retries the picker, which checks the permission again
        // and either opens the picker or asks once more.
        if (requestCode == 125) {
            // 权限
            openPhotoPicker();
        }

        ArrayList<String> result = null;
        // -1 is Activity.RESULT_OK. For request codes 233 or 666 the returned list replaces the
        // whole selection, and a null data intent leaves the selection empty.
        if (resultCode == -1 && (requestCode == 233 ||
                requestCode == 666)) {
            // 照片选取返回
            if (data != null) {
                result = data.getStringArrayListExtra("selected_photos");
            }
            this.selectedPhotos.clear();
            if (result != null) {
                this.selectedPhotos.addAll(result);
            }
            this.photoAdapter.notifyDataSetChanged();
        }
    }
}
