/*
 * Lets the user edit a cash deposit record: it loads the record named by the cashId extra, shows
 * its amounts, remark and voucher pictures, and sends an edited remark and picture list back.
 * Picture entries live in selectedPics, which the grid adapter, the picker and the preview all
 * read; an entry starting with "http" counts as already uploaded, any other as a local path. On
 * commit, local paths move to pendingUploadPaths and each is uploaded to Qiniu with its own token.
 * submitUpdate sends the id, the joined picture list and the remark only once every upload has
 * reported success. A failed token request or upload puts the local paths back, so a later commit
 * retries them.
 */
package com.zenlefen.car.acts.money.cash;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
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
import com.raltedor.photoselector.config.PhotoPickerConfig;
import com.raltedor.photoselector.config.PhotoPreviewConfig;
import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.retrofit2.util.ParamsUtils;
import com.raltedor.utils.ui.ToastHelper;
import com.qiniu.android.storage.UploadManager;
import com.zenlefen.car.business.UploadUrlUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.PhotoAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.RecyclerItemClickListener;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.CashDetail;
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
 * 保证金修改界面
 */
@ContentView(R.layout.activity_update_cash)
public class UpdateCashActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks {

    @InjectView(R.id.orderNumber)
    private TextView orderNumberText;
    @InjectView(R.id.carName)
    private TextView carNameText;
    @InjectView(R.id.totalPrice)
    private TextView totalPriceText;
    @InjectView(R.id.earnest)
    private TextView earnestText;
    @InjectView(R.id.paymentAmount)
    private TextView paymentAmountText;
    @InjectView(R.id.deposit)
    private TextView depositText;
    @InjectView(R.id.remark)
    private EditText remarkInput;
    @InjectView(R.id.reviewRemark)
    private TextView reviewRemarkText;
    @InjectView(R.id.addTime)
    private TextView addTimeText;
    /**
     * Hidden in onCreate, and nothing in this screen shows it again.
     */
    @InjectView(R.id.auditTimeLL)
    private LinearLayout auditTimeLayout;


    @InjectView(R.id.recycler_view)
    private RecyclerView recyclerView;

    private ApiService cashApi;
    private PhotoAdapter photoAdapter;

    /**
     * Grid contents: remote URLs from the loaded record plus local paths the user picked. It is
     * handed to the adapter, picker and preview, and each change here is followed by
     * notifyDataSetChanged or a submit.
     */
    private ArrayList<String> selectedPics;
    /**
     * Local paths split off selectedPics at commit time, in reverse of their selection order.
     * uploadPictures reads them by index and onUploadFailed restores them.
     */
    private ArrayList<String> pendingUploadPaths;

    /**
     * URLs uploaded in the current round. It stays null until the first round, which
     * buildUpdateParams allows for.
     */
    private ArrayList<String> uploadedUrls;
    /**
     * Uploads still outstanding in the current round. onUploadFailed sets it to zero so its own
     * guard lets only one failure act per round.
     */
    private int remainingUploads;
    /**
     * Record id from the cashId extra, 0 when the extra is absent. It is used both to load the
     * record and as the id parameter on submit.
     */
    private int cashId;

    {
        // Created in the initializer so both lists exist before onCreate hands selectedPics to the
        // adapter.
        selectedPics = new ArrayList<>();
        pendingUploadPaths = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.cash_update_title);
        toolbar.setRightText(R.string.commit);
        cashApi = httpHelper.create(ApiService.class);

        cashId = getIntent().getIntExtra("cashId", 0);

        auditTimeLayout.setVisibility(View.GONE);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setFocusable(false);
        photoAdapter = new PhotoAdapter(this, selectedPics, 9);
        // Pictures are laid out in three vertical columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);
        // The handler branches on the view type at the tapped position: the add tile opens the
        // picker, and any other tile opens the preview over the whole selection at that position.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view1, position) -> {
            //item子布局的点击监听
            int itemViewType = photoAdapter.getItemViewType(position);
            if (itemViewType == PhotoAdapter.TYPE_ADD) {
                choosePhotos();
            } else {
                PhotoPreviewConfig.builder()
                        .selectedImages(selectedPics)
                        .showPositionPhoto(position)
                        .launch(this);
            }
        }));

        // Loaded after the adapter is attached, because showCashDetail refills selectedPics and
        // notifies the adapter.
        loadCashDetail();
    }

    @Override
    protected void onToolbarBack() {
        showExitConfirm();
    }

    @Override
    public void onBackPressed() {
        showExitConfirm();
    }

    /**
     * Toolbar back and system back both come here. The screen finishes only on the positive
     * button, so cancel keeps the edits.
     */
    private void showExitConfirm() {
        new MaterialDialog.Builder(this)
                .content("退出编辑将会丢失您当前输入的内容，是否退出？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * After confirmation, the loop walks from the end so remove(i) drops local paths without
     * shifting the indexes still to visit. Example: [httpA, a, b] leaves selectedPics as [httpA]
     * and pendingUploadPaths as [b, a].
     */
    @OnClick(R.id.toolbar_tv_right)
    private void onCommitClick(View view) {
        new MaterialDialog.Builder(this)
                .content("确定修改保证金？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        int size = selectedPics.size();
                        pendingUploadPaths.clear();
                        for (int i = size - 1; i >=0; i--) {
                            String path = selectedPics.get(i);
                            if (!path.startsWith("http")) {
                                pendingUploadPaths.add(path);
                                selectedPics.remove(i);
                            }
                        }

                        // With no local pictures the remaining URLs are submitted at once.
                        // Otherwise submission waits until uploadPictures has finished every
                        // upload.
                        if (pendingUploadPaths.size() == 0)
                            submitUpdate();
                        else
                            uploadPictures();
                    }
                })
                .show();
    }

    /**
     * Fetches the record for cashId with the stored login token and renders it on success.
     */
    private void loadCashDetail() {
        addSubscription(ObservableRequest.Builder.create(cashApi.getCashDepositDetail(LoginPrefs.getStoredToken(activity), cashId))
                .setCallback(new BaseSubscriber<BaseEntity<CashDetail>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<CashDetail> cashDepositBaseEntity) {
                        showCashDetail(cashDepositBaseEntity.getData());
                    }
                })
                .subscribe());
    }

    /**
     * A null money field leaves its view untouched. A present one goes through toString and
     * PriceFormatter.formatMoney.
     */
    public void showCashDetail(CashDetail cashDeposit) {
        com.raltedor.utils.ui.TextBinder.setText(orderNumberText, cashDeposit.getOrderNumber());
        com.raltedor.utils.ui.TextBinder.setText(carNameText, cashDeposit.getCarName());

        if (cashDeposit.getTotalPrice() != null)
            com.raltedor.utils.ui.TextBinder.setText(totalPriceText, PriceFormatter.formatMoney(cashDeposit.getTotalPrice().toString()));
        if (cashDeposit.getEarnest() != null)
            com.raltedor.utils.ui.TextBinder.setText(earnestText, PriceFormatter.formatMoney(cashDeposit.getEarnest().toString()));
        if (cashDeposit.getPaymentAmount() != null)
            com.raltedor.utils.ui.TextBinder.setText(paymentAmountText, PriceFormatter.formatMoney(cashDeposit.getPaymentAmount().toString()));
        if (cashDeposit.getDeposit() != null)
            com.raltedor.utils.ui.TextBinder.setText(depositText, PriceFormatter.formatMoney(cashDeposit.getDeposit().toString()));
        String voucherPic = cashDeposit.getVoucherPic();
        // The selection is replaced only when voucherPic is non-empty and contains "http". It is
        // split on commas, so "u1,u2" becomes two tiles; otherwise the current selection stays.
        if (!TextUtils.isEmpty(voucherPic) && voucherPic.contains("http")) {
            String[] result = voucherPic.split(",");
            selectedPics.clear();
            selectedPics.addAll(Arrays.asList(result));
            photoAdapter.notifyDataSetChanged();
        }

        com.raltedor.utils.ui.TextBinder.setText(remarkInput, cashDeposit.getRemark());
        com.raltedor.utils.ui.TextBinder.setText(reviewRemarkText, cashDeposit.getReviewRemark());
        if (cashDeposit.getAddTime() != null)
            com.raltedor.utils.ui.TextBinder.setText(addTimeText, DateUtils.formatDateTime(cashDeposit.getAddTime()));
    }

    /**
     * Sends the edit behind a loading view. On success it toasts the server's data string and
     * closes the screen.
     */
    private void submitUpdate() {
        addSubscription(ObservableRequest.Builder.create(cashApi.editCashDeposit(LoginPrefs.getStoredToken(activity), buildUpdateParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<String> stringBaseEntity) {
                        ToastHelper.show(activity, stringBaseEntity.getData());
                        finish();
                    }
                })
                .subscribe());
    }

    /**
     * Newly uploaded URLs are appended after the remote URLs kept in selectedPics and then
     * cleared. So voucherPic lists old pictures first, and a repeated call does not append them
     * twice.
     */
    private Map<String, String> buildUpdateParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(cashId));

        if (uploadedUrls != null && uploadedUrls.size() != 0) {
            selectedPics.addAll(uploadedUrls);
            uploadedUrls.clear();
        }
        params.put("voucherPic", joinList(selectedPics));

        params.put("remark", com.raltedor.utils.ui.TextBinder.getText(remarkInput));
        return ParamsUtils.build(params);
    }

    /**
     * 每添加一个，就需要上传一个图片，确保所有图片都上传完毕后再提交订单
     */
    protected void uploadPictures() {

        // A fresh list is made per round. remainingUploads starts at the number of local paths
        // (e.g. 3) and each success counts it down.
        uploadedUrls = new ArrayList<>();
        remainingUploads = pendingUploadPaths.size();

        showLoading();
        for (int i = 0; i < remainingUploads; i++) {
            progressDialog.setContent("提交中，请稍后...");
            final int index = i;
            // Each path gets its own token request. index ties each asynchronous callback to its
            // file in pendingUploadPaths.
            addSubscription(ObservableRequest.Builder.create(cashApi.getQiniuToken(LoginPrefs.getStoredToken(activity)))
                    .setCallback(new HttpSubscriber<BaseEntity<QiniuEntity>>() {
                        @Override
                        public void onSuccess(BaseEntity<QiniuEntity> stringBaseEntity) {

                            final String token = stringBaseEntity.getData().getToken();
                            final String key = stringBaseEntity.getData().getKey();

                            File file = new File(pendingUploadPaths.get(index));
                            UploadManager uploadManager = new UploadManager(UploadUrlUtils.uploadConfig());
                            // The key returned with the token names the uploaded object; the
                            // callback gets that key back on completion.
                            uploadManager.put(file, key, token,
                                    (uploadedKey, info, response) -> {
                                        if (info.isOK()) {
                                            com.raltedor.utils.logger.Logger.d("complete: " + uploadedKey + "\n" + info.toString());
                                            //此处的key1返回的是不带前缀的更新的key，所以我们要自拼接前缀，返回给服务器完整的url地址
                                            uploadedUrls.add(UploadUrlUtils.fileUrl(uploadedKey));
                                            // URLs are appended in the order uploads complete, not
                                            // in selection order.
                                            onUploadFinished();
                                        } else {
                                            onUploadFailed();
                                        }
                                    }, null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed token request ends the round the same way a failed upload
                            // does.
                            onUploadFailed();
                        }
                    })
                    .subscribe());
        }
    }

    /**
     * Counts one success. When the count reaches zero, e.g. after the third of three, the loading
     * dialog closes and the combined list is submitted.
     */
    private void onUploadFinished() {
        remainingUploads--;
        if (remainingUploads == 0) {
            dismiss();
            //全部上传成功后统一提交
            submitUpdate();
        }
    }

    /**
     * A failed token request or upload ends the round once: the local pictures go back to the
     * selection in their order, so nothing is lost and another commit uploads them again.
     */
    private void onUploadFailed() {
        // This guard lets only the first failure in a round restore the pictures and show the
        // toast.
        if (remainingUploads > 0) {
            remainingUploads = 0;
            // pendingUploadPaths holds the local paths reversed, so walking it backwards restores
            // their order: [b, a] appended to [httpA] gives [httpA, a, b].
            for (int i = pendingUploadPaths.size() - 1; i >= 0; i--) selectedPics.add(pendingUploadPaths.get(i));
            // Drops URLs from uploads that did succeed, so the next commit uploads every local
            // path again.
            uploadedUrls.clear();
            photoAdapter.notifyDataSetChanged();
            dismiss();
            ToastHelper.show(activity, "上传图片失败，请稍后尝试");
        }
    }

    /**
     * The annotation's 100 matches the request code passed to requestPermissions below.
     */
    @ApplyPermission(100)
    private void choosePhotos() {
        // The picker opens only on the branch where hasPermissions returns true for CAMERA, starting from the
        // current selection. Otherwise requestPermissions gets the camera rationale and code 100.
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            PhotoPickerConfig.builder()
                    .showCamera(true)
                    .openCompress(true)
                    .selectedImages(selectedPics)
                    .launch(this);
        } else {
            PermissionHelper.requestPermissions(this, getString(R.string.rationale_camera), 100, new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        com.raltedor.utils.logger.Logger.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        com.raltedor.utils.logger.Logger.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());
        // The settings dialog is offered only when a denied permission is permanently denied. Its
        // request code 125 is the one onActivityResult watches to retry choosePhotos.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            new com.raltedor.permissions.dialog.SettingsDialogBuilder(this, getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(125)
                    .build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to the permissions library
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen reruns choosePhotos, which checks the camera
        // permission again.
        if (requestCode == 125) {
            choosePhotos();
        }
        // For codes 233 or 666 with RESULT_OK, the returned selected_photos list replaces the
        // selection. A missing intent or extra leaves the selection empty.
        if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            List<String> photos = null;
            if (data != null)
                photos = data.getStringArrayListExtra("selected_photos");
            selectedPics.clear();
            if (photos != null)
                selectedPics.addAll(photos);
            photoAdapter.notifyDataSetChanged();
        }
    }
}
