/*
 * Collects an advance-funding request: a car model picked through an event bus, a car count, the
 * total price, the amount to advance, a remark, and photos in four categories. onCreate wires one
 * photo grid per category, each of which opens a picker or a previewer with its own request code.
 * onActivityResult turns the returned paths into UploadModel entries in that category's list. On
 * confirm, the four lists are merged into allPhotos and uploaded to Qiniu one at a time, each
 * upload starting the next. uploadHandler then either reports a failure or sends the form, with
 * the photo URLs, through submitAdvance.
 */
package com.zenlefen.car.acts.money.advance;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.raltedor.utils.ui.ToastHelper;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.UploadPhotoAdapter;
import com.zenlefen.car.acts.filter.BrandsChooseActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.DialUtils;
import com.zenlefen.car.business.RecyclerItemClickListener;
import com.zenlefen.car.business.UploadUrlUtils;
import com.zenlefen.car.model.AddAdvance;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.QiniuEntity;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.model.UploadModel;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.LoginPrefs;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The layout is bound by the ContentView annotation and the views by InjectView. The activity also
 * receives camera-permission results as PermissionHelper's callback target.
 */
@ContentView(R.layout.activity_advance)
public class AdvanceActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks {

    @InjectView(R.id.advance_carInfo)
    private TextView carInfoText;

    @InjectView(R.id.advance_carAmount)
    private EditText carAmountInput;

    @InjectView(R.id.advance_total_price)
    private EditText totalPriceInput;

    @InjectView(R.id.advance_payment_amount)
    private EditText paymentAmountInput;

    @InjectView(R.id.remark)
    private EditText remarkInput;

    @InjectView(R.id.recycler_view1)
    private RecyclerView contractsRecycler;

    @InjectView(R.id.recycler_view2)
    private RecyclerView depositRecycler;

    @InjectView(R.id.recycler_view3)
    private RecyclerView supplierInfoRecycler;

    @InjectView(R.id.recycler_view4)
    private RecyclerView supplierAddressRecycler;

    /**
     * Created in onCreate and used for both the upload-token request and the final submit.
     */
    private ApiService apiService;
    /**
     * Each adapter is given the same list instance that onActivityResult and distributePhotos
     * change. After changing a list, the matching adapter has to be notified for the grid to
     * redraw.
     */
    private UploadPhotoAdapter contractsAdapter;
    private UploadPhotoAdapter depositAdapter;
    private UploadPhotoAdapter supplierInfoAdapter;
    private UploadPhotoAdapter supplierAddressAdapter;
    /**
     * Created lazily, either by the first car-model event or by the submit click. It can therefore
     * already hold car IDs before the user submits, or only form values if no model was picked.
     */
    private AddAdvance addAdvance;
    /**
     * Read once in onCreate. buildRequestParams sends it only when it is non-empty.
     */
    private String orderId;
    
    /**
     * The upload queue: the four category lists joined in category order. uploadPhoto walks it by
     * position.
     */
    private ArrayList<UploadModel> allPhotos = new ArrayList<>();
    /**
     * Each category list holds only models whose type equals the request code its grid uses (111,
     * 222, 333 or 444). distributePhotos relies on that type when it splits allPhotos back up.
     */
    private ArrayList<UploadModel> contractPhotos = new ArrayList<>();
    private ArrayList<UploadModel> depositPhotos = new ArrayList<>();
    private ArrayList<UploadModel> supplierInfoPhotos = new ArrayList<>();
    private ArrayList<UploadModel> supplierAddressPhotos = new ArrayList<>();
    /**
     * Set after the four category lists are merged into allPhotos, so confirming again after a
     * failed upload does not add the same photos twice. Cleared when a category's photos change,
     * so the next confirm merges them anew.
     */
    private boolean allPhotosAdded;
    /**
     * Becomes true only inside requestCameraPermission, when the permission is already held.
     * onPermissionsGranted never sets it.
     */
    private boolean cameraPermissionGranted;

    /**
     * Built in a field initializer with no Looper argument, so it binds to the looper of the
     * thread that constructs the activity. Messages sent from upload callbacks are therefore
     * handled there.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every message before the case is chosen, so a failure and a finished upload
            // both end the waiting state the same way.
            dismiss();
            // Message 444 comes from any failed token request, failed Qiniu put, or photo left
            // without the uploaded flag. Message 555 comes only from distributePhotos after every
            // photo is uploaded.
            switch (msg.what) {
                case 444:
                    ToastHelper.show(activity, "上传图片失败，请稍后尝试");
                    break;
                case 555:
                    submitAdvance();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well. It does nothing
            // extra here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.advance_request);

       // apiService must exist before any click handler runs, because both uploadPhoto and
       // submitAdvance call it.
       apiService = httpHelper.create(ApiService.class);
        // 订单编号是可选参数
        orderId = getIntent().getStringExtra("orderId");


        // The subscription stays registered through addSubscription, so every later car pick
        // posted on the bus updates the form.
        loadCarInfo(); // 订阅小车信息
        configureRecyclerViews();

        // 合同
        contractsAdapter = new UploadPhotoAdapter(this, contractPhotos, 6);
        // Each grid lays out three columns. The third constructor argument of UploadPhotoAdapter
        // matches the maxCount given to the picker for that grid: 6 for contracts and deposit, 3
        // for the two supplier grids.
        contractsRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        contractsRecycler.setAdapter(contractsAdapter);
        // The last argument is both the picker's request code and the type stamped on new models.
        // It links the click, onActivityResult and distributePhotos for this category.
        contractsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) ->
                onPhotoItemClick(contractsAdapter, position, 6, 111)));

        // 保证金
        depositAdapter = new UploadPhotoAdapter(this, depositPhotos, 6);
        depositRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        depositRecycler.setAdapter(depositAdapter);
        depositRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) ->
                onPhotoItemClick(depositAdapter, position, 6, 222)));

        // 供应商信息
        supplierInfoAdapter = new UploadPhotoAdapter(this, supplierInfoPhotos, 3);
        // The supplier grids allow at most 3 photos, against 6 for the first two.
        supplierInfoRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        supplierInfoRecycler.setAdapter(supplierInfoAdapter);
        supplierInfoRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) ->
                onPhotoItemClick(supplierInfoAdapter, position, 3, 333)));

        // 供应商地址
        supplierAddressAdapter = new UploadPhotoAdapter(this, supplierAddressPhotos, 3);
        supplierAddressRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        supplierAddressRecycler.setAdapter(supplierAddressAdapter);
        supplierAddressRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) ->
                onPhotoItemClick(supplierAddressAdapter, position, 3, 444)));
    }

    /**
     * Nested scrolling is turned off on all four grids so that they do not take part in nested
     * scrolling with their parent. Focusable is off so that they do not take focus.
     */
    private void configureRecyclerViews() {
        contractsRecycler.setNestedScrollingEnabled(false);
        contractsRecycler.setHasFixedSize(false);
        contractsRecycler.setFocusable(false);

        depositRecycler.setNestedScrollingEnabled(false);
        depositRecycler.setHasFixedSize(false);
        depositRecycler.setFocusable(false);

        supplierInfoRecycler.setNestedScrollingEnabled(false);
        supplierInfoRecycler.setHasFixedSize(false);
        supplierInfoRecycler.setFocusable(false);

        supplierAddressRecycler.setNestedScrollingEnabled(false);
        supplierAddressRecycler.setHasFixedSize(false);
        supplierAddressRecycler.setFocusable(false);
    }


    /**
     * Every RxEntity posted on the bus is observed on the main thread, because the subscriber
     * writes to carInfoText.
     */
    private void loadCarInfo() {
        // 订阅车型信息
        addSubscription(com.raltedor.retrofit2.rxbus.RxBus.getInstance().toObservable(RxEntity.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((rxEntity) -> {
                    // The model is created here if the user picks a car before touching submit.
                    if (rxEntity != null) {
                        if (addAdvance == null) {
                            addAdvance = new AddAdvance();
                        }

                        // 更新车型字段
                        if (rxEntity.getCarTypeId() != 0) {
                            // The fields are copied only when a car type ID is present. An event
                            // whose car type ID is 0 leaves the earlier pick and the label
                            // unchanged.
                            addAdvance.setCarBrandId(rxEntity.getCarBrandsId());
                            addAdvance.setCarBrandsName(rxEntity.getCarBrandsName());
                            addAdvance.setCarSubBrandId(rxEntity.getCarSubBrandId());
                            addAdvance.setCarSubBrandName(rxEntity.getCarSubBrandName());
                            addAdvance.setCarSeriesId(rxEntity.getCarSeriesId());
                            addAdvance.setCarSeriesName(rxEntity.getCarSeriesName());
                            addAdvance.setCarTypeId(rxEntity.getCarTypeId());
                            addAdvance.setCarTypeName(rxEntity.getCarTypeName());
                            // The four names are joined with no separator. For example, brand "A",
                            // sub-brand "B", series "C" and type "D" display as "ABCD".
                            String chooseCar = addAdvance.getCarBrandsName()
                                    + addAdvance.getCarSubBrandName()
                                    + addAdvance.getCarSeriesName()
                                    + addAdvance.getCarTypeName();
                            com.raltedor.utils.ui.TextBinder.setText(carInfoText, chooseCar);
                        }

                    }
                }));
    }

    @Override
    protected void onToolbarBack() {
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Both the toolbar back and the system back route here. Only the positive button finishes the
     * activity, and cancelling keeps all entered data.
     */
    private void showExitDialog() {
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
     * 选择汽车品牌
     */
    @OnClick(R.id.advance_carInfo)
    private void onChooseBrandClick(View view) {
        // The global origin marker is set before the chooser opens, so the shared brand chooser
        // can tell which screen started it.
        AppConfig.brandPickOrigin = "requestAdvance";
        com.raltedor.utils.router.ActivityRouter.from(this)
                .to(BrandsChooseActivity.class)
                .start();
    }

    /**
     * 联系车客服
     */
    @OnClick(R.id.text_call_service)
    private void onCallServiceClick(View view) {
        // The call action is taken only on the positive button, using the number in
        // R.string.service_call.
        new MaterialDialog.Builder(this).title("提示")
                .content("没找到相关的车辆信息，请联系优驾客服")
                .positiveText("呼叫")
                .negativeText(android.R.string.cancel)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.app_orange)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        DialUtils.dial(activity, getString(R.string.service_call));
                    }
                }).show();
    }

    /**
     * 垫资金额提示
     */
    @OnClick(R.id.advance_hint)
    private void onDepositHintClick(View view) {
        // Only explains the 85% rule. The rule itself is enforced in onSubmitClick.
        new MaterialDialog.Builder(this).title("提示")
                .content("垫资金额不能超过购车总价格的85%")
                .positiveText(android.R.string.ok)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.app_orange)
                .show();
    }

    /**
     * 提交垫资申请
     */
    @OnClick(R.id.submit_advance)
    private void onSubmitClick(View view) {
        // Created here too, in case no car event has arrived yet.
        if (addAdvance == null) {
            addAdvance = new AddAdvance();
        }

        // 数据验证
        String carAmount = com.raltedor.utils.ui.TextBinder.getText(carAmountInput);
        // The car label's text stands in for the car choice in the required-field check. Deposit
        // and both supplier categories are optional, but at least one contract photo is required.
        String totalPrice = com.raltedor.utils.ui.TextBinder.getText(totalPriceInput);
        String paymentAmount = com.raltedor.utils.ui.TextBinder.getText(paymentAmountInput);
        String carInfo = com.raltedor.utils.ui.TextBinder.getText(carInfoText);
        // Any empty required value stops the submit before any parsing or upload.
        if (isEmptyText(carAmount) || isEmptyText(totalPrice) || isEmptyText(paymentAmount) || isEmptyText(carInfo)
                || contractPhotos.size() == 0) {
            ToastHelper.show(this, "必填项不完整，请检查");
            return;
        }

        // 车辆数量
        addAdvance.setAmount(Integer.parseInt(com.raltedor.utils.ui.TextBinder.getText(carAmountInput)));
        // 车价总额
        addAdvance.setTotalPrice(new BigDecimal(com.raltedor.utils.ui.TextBinder.getText(totalPriceInput)));
        // 垫资金额
        addAdvance.setPaymentAmount(new BigDecimal(com.raltedor.utils.ui.TextBinder.getText(paymentAmountInput)));
        // 备注
        addAdvance.setRemark(com.raltedor.utils.ui.TextBinder.getText(remarkInput));

        // The limit is checked with doubles after the BigDecimal values are already stored. For
        // example, total 200000 allows at most 170000, so 180000 shows the warning and nothing is
        // uploaded.
        double totalPriceValue = Double.parseDouble(totalPrice);
        if (Double.parseDouble(paymentAmount) > totalPriceValue * 0.85) {
            showDepositLimitWarning();
            return;
        }

        // Uploading starts only after this confirmation. Cancelling leaves the parsed values in
        // addAdvance for the next attempt.
        new MaterialDialog.Builder(this).content("确定提交垫资申请？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    // On a retry with no photo changes, allPhotos keeps the same models, and those
                    // already marked uploaded are skipped in uploadPhoto.
                    if (action == DialogAction.POSITIVE) {
                        if (!allPhotosAdded) {
                            allPhotos.clear();
                            allPhotos.addAll(contractPhotos);
                            allPhotos.addAll(depositPhotos);
                            allPhotos.addAll(supplierInfoPhotos);
                            allPhotos.addAll(supplierAddressPhotos);
                            allPhotosAdded = true;
                        }
                        // The loading view stays up until uploadHandler calls dismiss on success
                        // or failure.
                        showLoading();
                        // The merge happens while contractPhotos is non-empty, so
                        // allPhotos always has an element 0 here. Uploading is chained: each
                        // finished photo starts the next.
                        uploadPhoto(allPhotos.get(0));
                    }
                }).show();

    }

    /**
     * True for both null and "".
     */
    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Shown instead of the confirm dialog when the payment is over the limit. Values already
     * stored in addAdvance are kept.
     */
    private void showDepositLimitWarning() {
        new MaterialDialog.Builder(this).title("垫资提示：")
                .content("垫资金额不超过购车价格的85%")
                .positiveText(android.R.string.ok)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red).show();
    }

    /**
     * Recursive chain: for each model in allPhotos, either skip it or upload it, then move to the
     * next position until the last one calls distributePhotos.
     */
    private void uploadPhoto(UploadModel bean) {
        // Photos uploaded on an earlier attempt are not sent again. For example, with three photos
        // where the first two succeeded before a failure, a retry skips index 0 and 1 and uploads
        // only index 2.
        if (bean.isUpload()) {
            int index = allPhotos.indexOf(bean);
            // The position is found with indexOf, so the last queued model ends the chain and
            // hands over to distributePhotos.
            if (index == allPhotos.size() - 1) {
                // 全部上传完成
                distributePhotos();
            } else {
                // 上传下一个
                uploadPhoto(allPhotos.get(++index));
            }
            return;
        }
        // 设置对话框信息
        progressDialog.setContent(("上传图片中：" + allPhotos.indexOf(bean) + "/" + allPhotos.size()));

        /* 请求token */
        addSubscription(ObservableRequest.Builder.create(apiService.getQiniuToken(LoginPrefs.getStoredToken(activity))).setCallback(new HttpSubscriber<BaseEntity<QiniuEntity>>() {
            @Override
            public void onSuccess(BaseEntity<QiniuEntity> entity) {
                // Each photo asks the server for a fresh token and key. The key becomes the object
                // name in Qiniu.
                String token = entity.getData().getToken();
                String key = entity.getData().getKey();

                // getPhotoUrl holds the local path returned by the picker, not a remote URL.
                File file = new File(bean.getPhotoUrl());
                // A new UploadManager is built for each photo, using the configuration from
                // UploadUrlUtils.
                UploadManager uploadManager = new UploadManager(UploadUrlUtils.uploadConfig());
                // The null last argument passes no extra upload options. The handler below is the
                // only place that learns the result.
                uploadManager.put(file, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // Any non-OK response stops the chain at this photo. Earlier photos keep
                        // their uploaded flag for the next attempt.
                        if (info.isOK()) {
                            com.raltedor.utils.logger.Logger.d("complete: " + key + "\n" + info.toString());
                            // 把key转换成七牛云外链
                            bean.setQiniuUrl(UploadUrlUtils.fileUrl(key));
                            // The flag is set only after the URL is stored. The skip branch in
                            // uploadPhoto and the check in distributePhotos both rely on it.
                            bean.setUpload(true);
                            // This continues the chain from inside the upload callback rather than
                            // returning to the caller.
                            uploadNextPhoto(bean);
                        } else {
                            // The failure goes through the handler so that dismiss and the toast
                            // run on the handler's thread.
                            uploadHandler.sendEmptyMessage(444);
                        }

                    }
                }, null);

            }

            @Override
            public void onError(Throwable e) {
                // A failed token request is reported the same way as a failed upload.
                uploadHandler.sendEmptyMessage(444);
            }
        }).subscribe());
    }

    /**
     * 上传下一个
     */
    private void uploadNextPhoto(UploadModel bean) {
        // Same next-step logic as the skip branch in uploadPhoto, but used after a fresh upload.
        int index = allPhotos.indexOf(bean);
        if (index == allPhotos.size() - 1) {
            // 全部上传完成
            distributePhotos();
        } else {
            // 上传下一个
            uploadPhoto(allPhotos.get(index + 1));
        }
    }

    /**
     * Runs once the chain reaches the last position. Every model is checked again before anything
     * is submitted.
     */
    private void distributePhotos() {
        // Any model still not uploaded turns the whole result into a failure and skips the submit.
        for (UploadModel photo : allPhotos) {
            if (!photo.isUpload()) {
                uploadHandler.sendEmptyMessage(444);
                return;
            }
        }
        // The category lists are rebuilt from allPhotos so that buildRequestParams reads the
        // models that carry Qiniu URLs. Each list keeps its adapter's instance.
        contractPhotos.clear();
        depositPhotos.clear();
        supplierInfoPhotos.clear();
        supplierAddressPhotos.clear();
        // Models are sorted back by their type. A type other than the four request codes is not
        // put back in any list.
        for (int i = 0; i < allPhotos.size(); i++) {
            if (allPhotos.get(i).getType() == 111) {
                contractPhotos.add(allPhotos.get(i));
            } else if (allPhotos.get(i).getType() == 222) {
                depositPhotos.add(allPhotos.get(i));
            } else if (allPhotos.get(i).getType() == 333) {
                supplierInfoPhotos.add(allPhotos.get(i));
            } else if (allPhotos.get(i).getType() == 444) {
                supplierAddressPhotos.add(allPhotos.get(i));
            }
        }

        // The submit is started through the handler, which also dismisses the upload progress.
        uploadHandler.sendEmptyMessage(555);
    }

    private void submitAdvance() {
        // The loading view is tied to this request through setLoadingView, separately from the
        // upload dialog.
        addSubscription(ObservableRequest.Builder.create(apiService.submitDealerOrder(LoginPrefs.getStoredToken(activity), buildRequestParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<String> entity) {
                        ToastHelper.show(activity, entity.getData());
                        // On success the activity closes and returns result code 771 to its
                        // caller.
                        com.raltedor.utils.router.ActivityRouter.from(activity).finish(true).setResult(771).start();
                    }
                }).subscribe());
    }

    /**
     * Builds the form map from addAdvance and the four rebuilt photo lists. It must run after
     * distributePhotos so that each model has its Qiniu URL.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        // An order id is added only when one came in with the launching Intent.
        if (!TextUtils.isEmpty(orderId)) {
            params.put("orderId", orderId);
        }
        params.put("carBrandId", String.valueOf(addAdvance.getCarBrandId()));
        params.put("carSubBrandId", String.valueOf(addAdvance.getCarSubBrandId()));
        params.put("carSeriesId", String.valueOf(addAdvance.getCarSeriesId()));
        params.put("carTypeId", String.valueOf(addAdvance.getCarTypeId()));
        params.put("amount", String.valueOf(addAdvance.getAmount()));
        // Price fields are sent only when set. Both are always set by onSubmitClick before any
        // upload starts.
        if (addAdvance.getTotalPrice() != null)
            params.put("totalPrice", String.valueOf(addAdvance.getTotalPrice().toString()));
        if (addAdvance.getPaymentAmount() != null)
            params.put("paymentAmount", String.valueOf(addAdvance.getPaymentAmount().toString()));
        params.put("remark", addAdvance.getRemark());
        // Each category's Qiniu URLs are joined into one value by joinList. A category with no
        // photos still gets its key.
        params.put("contracts", joinList(UploadUrlUtils.getQiniuUrls(contractPhotos)));
        params.put("depositPic", joinList(UploadUrlUtils.getQiniuUrls(depositPhotos)));
        params.put("supplierInfoPic", joinList(UploadUrlUtils.getQiniuUrls(supplierInfoPhotos)));
        params.put("supplierAddressPic", joinList(UploadUrlUtils.getQiniuUrls(supplierAddressPhotos)));
        // The raw map goes through ParamsUtils.build, and its result is what submitDealerOrder
        // receives.
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    /**
     * Request code 100 ties this method to the permission helper's annotation.
     */
    @ApplyPermission(100)
    private void requestCameraPermission() {
        // When the permission is already held, only the flag is set. The picker opens on the next
        // tap in onPhotoItemClick.
        if (PermissionHelper.hasPermissions(this, Manifest.permission.CAMERA)) {
            cameraPermissionGranted = true;
        } else {
            // The rationale string is shown by the helper before the system prompt.
            PermissionHelper.requestPermissions(this, getString(R.string.rationale_camera),
                    100, Manifest.permission.CAMERA);
        }
    }

    /**
     * Handles three kinds of return: from the permission settings screen, from the picker, and
     * from the previewer. Pickers and previewers share the category request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 125 is the code used when opening the settings dialog in onPermissionsDenied, so returning from it checks
        // the camera permission again.
        if (requestCode == 125) {
            requestCameraPermission();
        }

        // A result that is not RESULT_OK, such as a cancelled picker, leaves the category list and
        // its grid unchanged.
        switch (requestCode) {
            case 111:
                if (resultCode == RESULT_OK) {
                    loadSelectedPhotos(data, contractPhotos, requestCode);
                    contractsAdapter.notifyDataSetChanged();
                }
                break;
            case 222:
                if (resultCode == RESULT_OK) {
                    loadSelectedPhotos(data, depositPhotos, requestCode);
                    depositAdapter.notifyDataSetChanged();
                }
                break;
            case 333:
                if (resultCode == RESULT_OK) {
                    loadSelectedPhotos(data, supplierInfoPhotos, requestCode);
                    supplierInfoAdapter.notifyDataSetChanged();
                }
                break;
            case 444:
                if (resultCode == RESULT_OK) {
                    loadSelectedPhotos(data, supplierAddressPhotos, requestCode);
                    supplierAddressAdapter.notifyDataSetChanged();

                }
                break;
        }
    }

    /**
     * Replaces the category's photos with the returned selection. For example, a list with two
     * type-111 models and a result of three paths ends with three new models, none marked
     * uploaded.
     */
    private void loadSelectedPhotos(Intent data, ArrayList<UploadModel> originList, int type) {
        List<String> selectedPhotos = null;
        // A null Intent or a missing extra leaves the list untouched and keeps allPhotosAdded as
        // it was.
        if (data != null) {
            selectedPhotos = data.getStringArrayListExtra("selected_photos");
        }

        // allPhotosAdded is reset only when new paths arrive, so the next confirm merges the lists
        // again.
        if (selectedPhotos != null) {
            allPhotosAdded = false;
            // The loop runs backwards so that removing an item does not shift the positions still
            // to be checked.
            if (originList.size() != 0) {
                // 清空之前的数据
                for (int i = originList.size() - 1; i >= 0; i--) {
                    if (originList.get(i).getType() == type) {
                        originList.remove(i);
                    }
                }
            }

            // New models start with the local path and the category type, and have no Qiniu URL
            // yet.
            for (int i = 0; i < selectedPhotos.size(); i++) {
                originList.add(new UploadModel(selectedPhotos.get(i), type));
            }
        }
    }

    /**
     * Routes a grid tap. The add cell opens the picker and any other cell opens the previewer at
     * that position. Both are launched with the category's type as the request code.
     */
    private void onPhotoItemClick(UploadPhotoAdapter adapter, int position, int maxCount, int type) {

        // The category's current paths are passed as the preselected set, so the picker returns
        // the full chosen set rather than only new additions.
        final ArrayList<String> showPhotos = UploadUrlUtils.getPhotoUrlsByType(type, contractPhotos, depositPhotos,
                supplierInfoPhotos, supplierAddressPhotos);
        // 视图类型 1 为添加图片的条目
        if (adapter.getItemViewType(position) == UploadPhotoAdapter.TYPE_ADD) {
            // The tap that finds the flag unset only checks or requests the camera permission. The
            // picker is not opened on that tap.
            if (!cameraPermissionGranted) {
                requestCameraPermission();
            } else {
                // The camera entry and compression are on, and the selection limit comes from the
                // caller: 6 or 3 depending on the grid.
                PhotoPickerConfig.builder().showCamera(true)
                        .openCompress(true)
                        .photoSelectMaxCount(maxCount)
                        .selectedImages(showPhotos)
                        .launch(this, type);
            }
        } else {
            // The preview opens at the tapped position within the same category's paths.
            PhotoPreviewConfig.builder()
                    .selectedImages(showPhotos)
                    .showPositionPhoto(position)
                    .launch(this, type);
        }
    }

    /**
     * Only logs the grant. cameraPermissionGranted is set by requestCameraPermission instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        com.raltedor.utils.logger.Logger.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    /**
     * Called by PermissionHelper when permissions are refused.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        com.raltedor.utils.logger.Logger.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());
        // Only a permanent refusal offers the settings screen. A plain refusal lets the next tap
        // on the add cell ask again.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            // The settings dialog uses request code 125. The return from the settings screen comes
            // back through onActivityResult.
            new com.raltedor.permissions.dialog.SettingsDialogBuilder(this, getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(125)
                    .build().show();
        }
    }

    /**
     * The system result has to be forwarded to PermissionHelper so that the granted or denied
     * callbacks in this class are invoked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
