/*
 * Lets the user pick a car order, attach voucher photos and a remark, and submit a cash deposit
 * for that order. Choosing an order starts another screen for a result. The returned entity fills
 * the order views and sets carOrderId, which submit requires. On a confirmed submit with photos,
 * each photo gets its own Qiniu token request and upload, and a shared counter tracks the uploads
 * still pending. The last success then sends the deposit request with the collected URLs. Leaving
 * by the toolbar or the back key always goes through an exit confirm dialog.
 */
package com.zenlefen.car.acts.money.cash;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.raltedor.utils.ui.ToastHelper;
import com.qiniu.android.storage.UploadManager;
import com.zenlefen.car.business.UploadUrlUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.PhotoAdapter;
import com.zenlefen.car.acts.item.CashItemActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.RecyclerItemClickListener;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.CashItemEntity;
import com.zenlefen.car.model.QiniuEntity;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.PriceFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：添加保证金
 */
@ContentView(R.layout.activity_add_cash)
public class AddCashActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks {

    @InjectView(R.id.orderNumber) private TextView orderNumberView;
    @InjectView(R.id.carName) private TextView carNameView;
    @InjectView(R.id.totalPrice) private TextView totalPriceView;
    @InjectView(R.id.earnest) private TextView earnestView;
    @InjectView(R.id.paymentAmount) private TextView paymentAmountView;
    @InjectView(R.id.deposit) private TextView depositView;
    @InjectView(R.id.remark) private EditText remarkInput;
    @InjectView(R.id.recycler_view) private RecyclerView recyclerView;

    private PhotoAdapter photoAdapter;
    /**
     * Live list backing the photo grid and handed to the picker and preview; onActivityResult
     * replaces its contents in place so the adapter keeps the same list object.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private CashItemEntity cashItem;

    private ApiService apiService;
    /**
     * Zero means no order has been chosen yet; it is set only in fillOrderInfo and checked before
     * submitting.
     */
    private long carOrderId;
    private String remark;
    /**
     * Stays null until the first upload round, so buildParams leaves out voucherPic when no photos
     * were sent.
     */
    private ArrayList<String> voucherUrls;
    /**
     * Uploads still outstanding in the current round; the last success brings it to zero and
     * submits, and a failure forces it to zero.
     */
    private int pendingUploads;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.cash_add_title);
        toolbar.setRightText(R.string.commit);

        apiService = httpHelper.create(ApiService.class);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setFocusable(false);

        photoAdapter = new PhotoAdapter(this, selectedPhotos, 9);
        // Three equal columns, laid out vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            int itemViewType = photoAdapter.getItemViewType(position);
            // The add tile opens the picker; any other tile opens a preview of the selected photos
            // starting at the tapped position.
            if (itemViewType == PhotoAdapter.TYPE_ADD) {
                openPhotoPicker();
            } else {
                PhotoPreviewConfig.builder()
                    .selectedImages(selectedPhotos)
                    .showPositionPhoto(position)
                    .launch(this);
            }
        }));

        remarkInput.setHint(R.string.second_hint_remark);
    }

    /**
     * The toolbar back and the system back key both go through the same dialog, so the screen
     * never closes without a confirmation.
     */
    @Override protected void onToolbarBack() {
        showExitConfirm();
    }

    @Override public void onBackPressed() {
        showExitConfirm();
    }

    private void showExitConfirm() {
        /** 消息提示 */
        new MaterialDialog.Builder(this)
                .content("退出编辑将会丢失您当前输入的内容，是否退出？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    // Only the positive button closes the screen; cancel just dismisses the dialog
                    // and keeps the input.
                    if (action == DialogAction.POSITIVE) {
                        finish();
                    }
                })
                .show();
    }

    @OnClick(R.id.toolbar_tv_right) private void onSubmitClick(View v) {
        // The remark is read here, before the order check, and kept in a field because buildParams
        // reads it later, possibly after the uploads finish.
        remark = com.raltedor.utils.ui.TextBinder.getText(remarkInput);

        if (carOrderId == 0) {
            ToastHelper.show(this, "请先选择订单号");
            return;
        }

        /** 消息提示 */
        new MaterialDialog.Builder(this)
                .content("确定添加保证金？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        // With no photos the deposit is sent at once; otherwise submitCash runs
                        // only from onUploadFinished, once every photo has uploaded.
                        if (selectedPhotos.size() == 0) {
                            submitCash();
                        } else {
                            uploadVouchers();
                        }
                    }
                })
                .show();
    }

    @OnClick(R.id.ll_two) private void onSelectOrderClick(View v) {
        // Request code 661 is matched in onActivityResult, together with result code 771, to
        // receive the chosen order.
        com.raltedor.utils.router.ActivityRouter.from(this).to(CashItemActivity.class)
                .forResult(true)
                .requestCode(661)
                .start();
    }

    /**
     * Copies the chosen order into the views and sets carOrderId. Each amount is formatted and
     * given the 元 suffix only when it is non-null; a null amount leaves that view's text as it
     * was.
     */
    private void fillOrderInfo() {
        carOrderId = cashItem.getCarOrderId();
        com.raltedor.utils.ui.TextBinder.setText(orderNumberView, cashItem.getOrderNumber());
        com.raltedor.utils.ui.TextBinder.setText(carNameView, cashItem.getCarName());
        if (cashItem.getTotalPrice() != null) {
            com.raltedor.utils.ui.TextBinder.setText(totalPriceView, PriceFormatter.formatMoney(cashItem.getTotalPrice().toString()) + "元");
        }
        if (cashItem.getEarnest() != null) {
            com.raltedor.utils.ui.TextBinder.setText(earnestView, PriceFormatter.formatMoney(cashItem.getEarnest().toString()) + "元");
        }
        if (cashItem.getPaymentAmount() != null) {
            com.raltedor.utils.ui.TextBinder.setText(paymentAmountView, PriceFormatter.formatMoney(cashItem.getPaymentAmount().toString()) + "元");
        }
        if (cashItem.getDeposit() != null) {
            com.raltedor.utils.ui.TextBinder.setText(depositView, PriceFormatter.formatMoney(cashItem.getDeposit().toString()) + "元");
        }
    }

    private void submitCash() {
        // Sends the stored login token and the built params while a loading view is shown; on
        // success the server's data string is shown as a toast and the screen closes.
        addSubscription(ObservableRequest.Builder.create(apiService.addCashDeposit(LoginPrefs.getStoredToken(activity), buildParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                    @Override public void onSuccessResult(BaseEntity<String> baseEntity) {
                        ToastHelper.show(activity, baseEntity.getData());
                        finish();
                    }
                })
                .subscribe());
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("carOrderId", String.valueOf(carOrderId));
        // voucherPic is sent only when at least one URL was collected.
        if (voucherUrls != null && voucherUrls.size() != 0) {
            params.put("voucherPic", joinList(voucherUrls));
        }
        params.put("remark", remark);
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    /**
     * 从服务端获取七牛的token和key，然后上传图片到七牛服务器，获取返回的key
     */
    protected void uploadVouchers() {
        // A fresh list and counter start each round; for 3 photos pendingUploads is 3 and three
        // token requests go out in the loop.
        voucherUrls = new ArrayList<>();
        pendingUploads = selectedPhotos.size();
        showLoading();
        for (int i = 0; i < pendingUploads; i++) {
            progressDialog.setContent("提交中，请稍后...");
            // Copy of i that the callbacks can capture, so each request uploads its own photo.
            int position = i;
            addSubscription(ObservableRequest.Builder.create(apiService.getQiniuToken(LoginPrefs.getStoredToken(activity)))
                    .setCallback(new HttpSubscriber<BaseEntity<QiniuEntity>>() {
                        @Override public void onSuccess(BaseEntity<QiniuEntity> baseEntity) {
                            String token = baseEntity.getData().getToken();
                            String key = baseEntity.getData().getKey();

                            // Each upload uses the photo at this request's index, with the key and
                            // token from this request's own response.
                            File file = new File(selectedPhotos.get(position));
                            UploadManager uploadManager = new UploadManager(UploadUrlUtils.uploadConfig());

                            uploadManager.put(file, key, token, (uploadedKey, info, response) -> {
                                // Only a successful upload adds a URL and counts down. A failed
                                // one ends the round in onUploadFailed, and no submit happens.
                                if (info.isOK()) {
                                    com.raltedor.utils.logger.Logger.d("complete: " + uploadedKey + "\n" + info.toString());
                                    // The uploaded key is turned into a file URL, which is later
                                    // sent as part of voucherPic.
                                    String url = UploadUrlUtils.fileUrl(uploadedKey);
                                    voucherUrls.add(url);
                                    onUploadFinished();
                                } else {
                                    onUploadFailed();
                                }
                            }, null);
                        }

                        // A failed token request ends the round the same way a failed upload does.
                        @Override public void onError(Throwable e) {
                            onUploadFailed();
                        }
                    })
                    .subscribe());
        }
    }

    /** 所有图片上传完成后再提交 */
    private void onUploadFinished() {
        // With 3 photos the counter goes 3, 2, 1, 0; only the call that reaches 0 hides the
        // loading dialog and submits.
        pendingUploads = pendingUploads - 1;
        if (pendingUploads == 0) {
            dismiss();
            submitCash();
        }
    }

    /** A failed token request or upload ends the round once: the photos stay selected for another submit. */
    private void onUploadFailed() {
        // The check lets only the first failure in a round clear the URLs, hide the loading dialog
        // and show the toast; later failures see zero and do nothing.
        if (pendingUploads > 0) {
            pendingUploads = 0;
            voucherUrls.clear();
            dismiss();
            ToastHelper.show(activity, "上传图片失败，请稍后尝试");
        }
    }

    @ApplyPermission(100)
    private void openPhotoPicker() {
        // The camera permission is asked for first because the picker is configured to show the
        // camera; request code 100 matches the ApplyPermission value on this method.
        if (!PermissionHelper.hasPermissions(this, Manifest.permission.CAMERA)) {
            PermissionHelper.requestPermissions(this, getString(R.string.rationale_camera), 100, Manifest.permission.CAMERA);
        } else {
            // The current selection is handed to the picker, and its result replaces
            // selectedPhotos in onActivityResult.
            PhotoPickerConfig.builder()
                .showCamera(true)
                .openCompress(true)
                .selectedImages(selectedPhotos)
                .launch(this);
        }
    }

    /**
     * Only logs; nothing here opens the picker.
     */
    @Override public void onPermissionsGranted(int requestCode, List<String> perms) {
        com.raltedor.utils.logger.Logger.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override public void onPermissionsDenied(int requestCode, List<String> perms) {
        com.raltedor.utils.logger.Logger.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());
        // Only a permanent denial shows the settings dialog. Its request code 125 is handled in
        // onActivityResult by calling openPhotoPicker again, which checks the permission again.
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

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to PermissionHelper, with this activity as the callbacks.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 125) {
            openPhotoPicker();
        }
        // The chosen order arrives as a serializable extra; a null entity leaves the current order
        // unchanged.
        if (requestCode == 661 && resultCode == 771) {
            cashItem = (CashItemEntity) data.getSerializableExtra("entity");
            if (cashItem != null) {
                fillOrderInfo();
            }
        }
        // A result with RESULT_OK and request code 233 or 666 replaces the whole selection; null
        // data or a missing extra empties it.
        if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            ArrayList<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("selected_photos");
            }

            // Clearing in place keeps the list shared with photoAdapter, which is then told to
            // redraw.
            selectedPhotos.clear();
            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }
}
