/*
 * Lets the user publish a car source prefilled from an existing one, whose id comes from the
 * "sourceId" intent extra. On creation, loadCarData makes one zipped request for the procedure
 * list, the validity list and the source detail, and fillCarDetail copies the detail into the form
 * and builds the PricePanel. Colours, procedure, validity and stock state are chosen in other
 * activities and come back through onActivityResult under fixed request codes. Committing
 * validates the form and asks for confirmation. It then uploads each local photo to Qiniu with its
 * own token and, once every upload has succeeded, posts the form through submitIssue. photoPaths
 * is the list shared by the adapter, the picker, the preview and the upload and submit steps.
 */
package com.zenlefen.car.acts.issue;

import android.Manifest;
import android.app.Activity;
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

import com.alibaba.fastjson.JSON;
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
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.qiniu.android.storage.UploadManager;
import com.zenlefen.car.business.UploadUrlUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.PhotoAdapter;
import com.zenlefen.car.acts.filter.CarModelActivity;
import com.zenlefen.car.acts.filter.ColorChooseActivity;
import com.zenlefen.car.acts.item.ItemActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.PricePanel;
import com.zenlefen.car.business.RecyclerItemClickListener;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.CarValidity;
import com.zenlefen.car.model.EditCarDetail;
import com.zenlefen.car.model.ItemEntity;
import com.zenlefen.car.model.QiniuEntity;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.model.Voucher;
import com.zenlefen.car.utils.ActivityStackManager;
import com.zenlefen.car.utils.BigDecimalUtils;
import com.zenlefen.car.utils.LoginPrefs;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_issue_car)
public class SameCarActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks {

    @InjectView(R.id.colorOutTv)
    private TextView colorOutView;
    @InjectView(R.id.colorInTv)
    private TextView colorInView;
    @InjectView(R.id.hasCarTv)
    private TextView hasCarView;
    @InjectView(R.id.talkPriceTv1)
    private TextView talkPrice1;
    @InjectView(R.id.talkPriceTv2)
    private TextView talkPrice2;
    @InjectView(R.id.talkPriceTv3)
    private TextView talkPrice3;
    @InjectView(R.id.getCashEt)
    private EditText depositInput;
    @InjectView(R.id.voucherTv)
    private TextView voucherView;
    @InjectView(R.id.whereCarEt)
    private TextView curLocationView;
    @InjectView(R.id.sellAreaEt)
    private TextView salesAreaView;
    @InjectView(R.id.carValidTv)
    private TextView carValidView;
    @InjectView(R.id.carModelTv)
    private TextView carModelView;
    @InjectView(R.id.remarkEt)
    private TextView remarkView;

    @InjectView(R.id.markPrice)
    private TextView markPriceView;
    @InjectView(R.id.price)
    private TextView priceView;
    @InjectView(R.id.point)
    private TextView pointView;
    @InjectView(R.id.tab1)
    private TextView tabView1;
    @InjectView(R.id.tab2)
    private TextView tabView2;
    @InjectView(R.id.tab3)
    private TextView tabView3;
    @InjectView(R.id.tab4)
    private TextView tabView4;
    @InjectView(R.id.layoutLL1)
    private LinearLayout layout1;
    @InjectView(R.id.layoutLL2)
    private LinearLayout layout2;
    @InjectView(R.id.layoutLL3)
    private LinearLayout layout3;
    @InjectView(R.id.et1)
    private EditText inputField1;
    @InjectView(R.id.et2)
    private EditText inputField2;
    @InjectView(R.id.et3)
    private EditText inputField3;

    @InjectView(R.id.showPriceSub1)
    private TextView subPrice1;
    @InjectView(R.id.showPrice1)
    private TextView price1;
    @InjectView(R.id.showLL1)
    private LinearLayout priceLayout1;
    @InjectView(R.id.showPriceSub2)
    private TextView subPrice2;
    @InjectView(R.id.showPrice2)
    private TextView price2;
    @InjectView(R.id.showLL2)
    private LinearLayout priceLayout2;
    @InjectView(R.id.showPriceSub3)
    private TextView subPrice3;
    @InjectView(R.id.showPrice3)
    private TextView price3;
    @InjectView(R.id.showLL3)
    private LinearLayout priceLayout3;

    @InjectView(R.id.recycler_view)
    private RecyclerView recycler_view;

    /**
     * Set only from the loaded source detail and sent unchanged as carTypeId.
     */
    private int carTypeId;
    /**
     * Id of the source being copied; it defaults to 0 when the intent carries no extra.
     */
    private int sourceId;

    /**
     * Quote in units of 10000 taken from the PricePanel at commit time. It is multiplied by 10000
     * for the confirmation percentage and for the submitted "price" parameter.
     */
    private String price;
    /**
     * Id of the chosen procedure. Zero counts as unset in the commit check; the value comes from
     * the source detail or from the picked entry in vouchers.
     */
    private long procedureId;
    /**
     * Holds the chosen entry of inStockOptions as text. It is sent as "true" only when it equals
     * the first option.
     */
    private String carInStock;
    private String deposit;
    private String remark;
    private String salesArea;
    private String curLocation;
    /**
     * Validity id, where zero again means unset. It is filled like procedureId, from the detail or
     * the picked entry of validities.
     */
    private long validity;
    private String colorOut;
    private String colorIn;
    /**
     * Guide price in yuan as a string, or null when the detail has none. The commit check requires
     * it, and it divides the quote to get the confirmation percentage.
     */
    private String carTypePrice;
    private List<Voucher> vouchers;
    private List<CarValidity> validities;
    /**
     * Holds remote URLs (starting with "http") and local file paths together. The same list object
     * is handed to PhotoAdapter, the picker and the preview, so any change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Local paths split off photoPaths at commit; the token request for upload i reads entry i of
     * this list.
     */
    private ArrayList<String> uploadPaths = new ArrayList<>();
    private PhotoAdapter imageAdapter;
    private ApiService dataService;

    private List<String> inStockOptions;
    /**
     * Positions returned by ItemActivity; -1 means nothing was picked, so the detail's own ids are
     * kept.
     */
    private int voucherIndex = -1;
    private int validityIndex = -1;
    private PricePanel priceCalculator;
    /**
     * Public URLs of finished uploads, collected in completion order and merged into photoPaths by
     * buildSubmitParams.
     */
    private ArrayList<String> uploadedUrls;
    /**
     * Uploads still outstanding. It reaches zero only when every upload succeeds; onUploadFailed
     * forces it to zero so later callbacks never trigger a submit.
     */
    private int pendingUploads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.issue_car);
        toolbar.setRightText(R.string.commit);
        // The two stock states offered by the picker. The first one is the value the server
        // receives as true.
        inStockOptions = new ArrayList<>();
        inStockOptions.add("现车");
        inStockOptions.add("期车");
        sourceId = getIntent().getIntExtra("sourceId", 0);
        dataService = httpHelper.create(ApiService.class);
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.setHasFixedSize(false);
        recycler_view.setFocusable(false);
        // The adapter keeps a reference to photoPaths rather than a copy of its own, so later
        // changes to the list show up once it is notified.
        imageAdapter = new PhotoAdapter(this, photoPaths, 9);
        recycler_view.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recycler_view.setAdapter(imageAdapter);
        recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            // The add cell opens the picker. Any other cell opens the preview at that position,
            // with the full list passed along.
            if (imageAdapter.getItemViewType(position) == PhotoAdapter.TYPE_ADD) {
                pickPhotos();//添加图片
            } else {
                PhotoPreviewConfig.builder().selectedImages(photoPaths).showPositionPhoto(position)
                        .launch(SameCarActivity.this);
            }
        }));
        // The form stays empty, and commit fails its check, until this request has filled in the
        // detail.
        loadCarData();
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
     * Both toolbar back and the system back key come here, so leaving always needs a confirmation.
     */
    private void showExitConfirm() {
        new MaterialDialog.Builder(this)
                .content("退出编辑将会丢失您当前输入的内容，是否退出？")
                .positiveText(android.R.string.ok).negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black).positiveColorRes(R.color.red).negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        // On confirm, also closes any CarModelActivity left in the stack before
                        // this activity finishes.
                        ActivityStackManager.getInstance().finishActivity(CarModelActivity.class);
                        com.raltedor.utils.router.ActivityRouter.from(activity).finish(true).start();
                    }
                }).show();
    }

    @OnClick(R.id.toolbar_tv_right)
    private void onCommitClick(View v) {
        // priceCalculator is only created in fillCarDetail: until the source detail has loaded
        // there is no price, and the check below asks for one.
        price = priceCalculator == null ? null : priceCalculator.getPrice();
        // A fresh pick overrides the id loaded from the detail; with no pick, procedureId keeps
        // the detail's value.
        if (vouchers != null && voucherIndex != -1) {
            procedureId = (vouchers.get(voucherIndex).getId().intValue());
        }
        if (validities != null && validityIndex != -1) {
            validity = (validities.get(validityIndex).getId().intValue());
        }
        curLocation = com.raltedor.utils.ui.TextBinder.getText(curLocationView);
        salesArea = com.raltedor.utils.ui.TextBinder.getText(salesAreaView);
        remark = com.raltedor.utils.ui.TextBinder.getText(remarkView);
        colorOut = com.raltedor.utils.ui.TextBinder.getText(colorOutView);
        colorIn = com.raltedor.utils.ui.TextBinder.getText(colorInView);
        deposit = com.raltedor.utils.ui.TextBinder.getText(depositInput);
        // One check covers all required fields: ids of zero, empty text, missing guide or quote
        // price, and no photos at all. Remark, deposit, location and sales area may stay empty.
        if (procedureId == 0 || TextUtils.isEmpty(colorOut) || TextUtils.isEmpty(colorIn) || TextUtils.isEmpty(carTypePrice)
                || validity == 0 || TextUtils.isEmpty(price) || TextUtils.isEmpty(carInStock)
                || photoPaths.size() <= 0) {
            com.raltedor.utils.ui.ToastHelper.show(this, "必填项不能为空，请核实！");
            return;
        }
        String msg = "确定发布车源？";
        // The quote is converted to yuan and expressed as a percentage of the guide price. For
        // example, a quote of 25 becomes 250000; divided by a guide price of 300000 that is about
        // 0.833, shown as roughly 83.33%, with rounding left to BigDecimalUtils.
        if (!TextUtils.isEmpty(carTypePrice)) {
            BigDecimal typePrice = new BigDecimal(carTypePrice);
            BigDecimal quotePriceYuan = BigDecimalUtils.multiply(new BigDecimal(price), new BigDecimal(10000));
            BigDecimal pricePercent = BigDecimalUtils.divide(quotePriceYuan, typePrice);
            BigDecimal percent = BigDecimalUtils.multiply(pricePercent, new BigDecimal(100));
            if (percent != null)
                msg = "您的报价是指导价的" + BigDecimalUtils.formatMoney(percent) + "%，请确认是否提交";
        }
        new MaterialDialog.Builder(this)
                .content(msg)
                .positiveText(android.R.string.ok).negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black).positiveColorRes(R.color.red).negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        int size = photoPaths.size();
                        uploadPaths.clear();
                        // Walks backwards so that removing entry i leaves the indexes still to
                        // visit unchanged. Remote URLs stay in photoPaths; local paths move to
                        // uploadPaths in reverse order.
                        for (int i = size - 1; i >= 0; i--) {
                            if (!photoPaths.get(i).startsWith("http")) {
                                uploadPaths.add(photoPaths.get(i));
                                photoPaths.remove(i);
                            }
                        }
                        // When every photo is already remote, nothing needs uploading and the form
                        // is submitted straight away.
                        if (uploadPaths.size() != 0) {
                            uploadPhotos();
                        } else {
                            submitIssue();
                        }
                    }
                }).show();
    }

    private void showSameDepositTip(String msg) {
        new MaterialDialog.Builder(this)
                .title("发同款提示：")
                .content(msg).positiveText(android.R.string.ok)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black).positiveColorRes(R.color.red).show();
    }

    @OnClick(R.id.colorOutRL)
    private void onColorOutClick(View v) {
        com.raltedor.utils.router.ActivityRouter.from(this).to(ColorChooseActivity.class).putExtra("from", "colorOut").forResult(true)
                .requestCode(662).start();
    }

    @OnClick(R.id.colorInRL)
    private void onColorInClick(View v) {
        com.raltedor.utils.router.ActivityRouter.from(this).to(ColorChooseActivity.class).putExtra("from", "colorIn").forResult(true)
                .requestCode(663).start();
    }

    @OnClick(R.id.voucherRL)
    private void onVoucherClick(View v) {
        if (vouchers == null || vouchers.size() == 0)
            return;
        int size = vouchers.size();
        List<ItemEntity> names = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            names.add(new ItemEntity(vouchers.get(i).getName()));
        }
        String json = JSON.toJSONString(names);
        com.raltedor.utils.router.ActivityRouter.from(this).to(ItemActivity.class).forResult(true).requestCode(664)
                .putExtra("title", "手续").putExtra("json", json).start();
    }

    @OnClick(R.id.carValidRL)
    private void onValidityClick(View v) {
        if (validities == null || validities.size() == 0)
            return;
        int size = validities.size();
        List<ItemEntity> names = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            names.add(new ItemEntity(validities.get(i).getDuration()));
        }
        String json = JSON.toJSONString(names);
        com.raltedor.utils.router.ActivityRouter.from(this).to(ItemActivity.class).forResult(true).requestCode(665)
                .putExtra("title", "有效时间").putExtra("json", json).start();
    }

    @OnClick(R.id.hasCarRL)
    private void onInStockClick(View v) {
        int size = inStockOptions.size();
        List<ItemEntity> names = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            names.add(new ItemEntity(inStockOptions.get(i)));
        }
        String json = JSON.toJSONString(names);
        com.raltedor.utils.router.ActivityRouter.from(this).to(ItemActivity.class).forResult(true).requestCode(661)
                .putExtra("title", "是否现车").putExtra("json", json).start();
    }

    //region 上传图片七牛
    protected void uploadPhotos() {
        // A new list on each round, so URLs from an earlier failed round do not reach the
        // submission.
        uploadedUrls = new ArrayList<>();
        pendingUploads = uploadPaths.size();
        showLoading();
        // Every local file gets its own token request. The token and the storage key both come
        // from the server response.
        for (int i = 0; i < pendingUploads; i++) {
            progressDialog.setContent("提交中，请稍后...");
            final int index = i;
            addSubscription(ObservableRequest.Builder.create(dataService.getQiniuToken(LoginPrefs.getStoredToken(activity)))
                    .setCallback(new com.raltedor.retrofit2.adapter.HttpSubscriber<BaseEntity<QiniuEntity>>() {
                        @Override
                        public void onSuccess(BaseEntity<QiniuEntity> entity) {
                            String uptoken = entity.getData().getToken();
                            String key = entity.getData().getKey();
                            // The index is captured per iteration, so each callback uploads the
                            // file that matches its own token even if responses arrive out of
                            // order.
                            File file = new File(uploadPaths.get(index));
                            new UploadManager(UploadUrlUtils.uploadConfig()).put(file, key, uptoken, (uploadedKey, info, response) -> {
                                if (info.isOK()) {
                                    com.raltedor.utils.logger.Logger.d("complete: " + uploadedKey + "\n" + info.toString());
                                    // The URL is built from the key the upload reports, not from
                                    // the key that was requested.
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
     * Only the callback that brings the count to exactly zero submits. For example, with 3 uploads
     * the third success goes from 1 to 0 and submits; after a failure the count is already 0, and
     * a later success drops it to -1.
     */
    private void onPhotoUploaded() {
        pendingUploads--;
        if (pendingUploads == 0) {
            dismiss();
            submitIssue();
        }
    }

    /**
     * The first failure of a round (a token request or an upload) ends it: the count no longer
     * reaches zero, the dialog closes and the local photos go back into the list to be sent again.
     */
    private void onUploadFailed() {
        // Only the first failure of a round acts. Later failures see zero or less and do nothing,
        // so the list is restored and the toast shown once.
        if (pendingUploads > 0) {
            pendingUploads = 0;
            dismiss();
            // The local paths are appended after the remaining remote URLs, in the reverse order
            // in which the commit loop collected them, so a later commit uploads them again.
            photoPaths.addAll(uploadPaths);
            imageAdapter.notifyDataSetChanged();
            com.raltedor.utils.ui.ToastHelper.show(this, "上传图片失败，请稍后尝试");
        }
    }
    //endregion

    private void fillCarDetail(EditCarDetail detail) {
        // Runs when the source-detail part of the zipped request arrives and overwrites every form
        // field with the loaded values.
        carTypeId = detail.getCarTypeId();
        com.raltedor.utils.ui.TextBinder.setText(carModelView, detail.getCarName());
        com.raltedor.utils.ui.TextBinder.setText(colorOutView, detail.getColor());
        com.raltedor.utils.ui.TextBinder.setText(colorInView, detail.getInteriorColor());
        carInStock = detail.getCarInStockString();
        com.raltedor.utils.ui.TextBinder.setText(hasCarView, carInStock);
        if (detail.getCarTypePrice() != null)
            carTypePrice = detail.getCarTypePrice().toString();
        // The guide price is shown in units of 10000. For example, 300000 is divided by 10000 and
        // shown as that quotient followed by 万. A null or zero price shows the placeholder text
        // instead.
        String referPrice = "无参考";
        if (!BigDecimalUtils.isNullOrZero(detail.getCarTypePrice())) {
            String division = BigDecimalUtils.divideFormatted(detail.getCarTypePrice(), new BigDecimal(10000));
            referPrice = division + "万";
        }
        com.raltedor.utils.ui.TextBinder.setText(talkPrice1, referPrice);
        com.raltedor.utils.ui.TextBinder.setText(talkPrice2, referPrice);
        com.raltedor.utils.ui.TextBinder.setText(talkPrice3, referPrice);
        // The panel is built here and nowhere else, with the guide price or "0" when there is
        // none. Until this runs, commit sees no price.
        priceCalculator = new PricePanel(this, markPriceView, priceView, pointView, inputField1, inputField2, inputField3,
                tabView1, tabView2, tabView3, tabView4, layout1, layout2, layout3, priceLayout1, priceLayout2, priceLayout3,
                price1, subPrice1, price2, subPrice2, price3, subPrice3, TextUtils.isEmpty(carTypePrice) ? "0" : carTypePrice);
        String picUrls = detail.getPicUrl();
        // Only a non-empty value containing "http" replaces the photo list, split on commas.
        // Otherwise whatever the user has already chosen is kept.
        if (!TextUtils.isEmpty(picUrls) && picUrls.contains("http")) {
            String[] pictures = picUrls.split(",");
            photoPaths.clear();
            photoPaths.addAll(Arrays.asList(pictures));
            imageAdapter.notifyDataSetChanged();
        }
        // The stored price is in yuan and the panel works in units of 10000. For example, 255000
        // is set as 25.5, and buildSubmitParams multiplies it back.
        priceCalculator.setPrice(BigDecimalUtils.divideFormatted(detail.getPrice(), new BigDecimal(10000)));
        if (detail.getDeposit() != null) {
            deposit = detail.getDeposit().toString();
            com.raltedor.utils.ui.TextBinder.setText(depositInput, deposit);
        }
        com.raltedor.utils.ui.TextBinder.setText(voucherView, detail.getProcedureName());
        // These defaults pass the commit check until the user picks other entries, which replace
        // them through voucherIndex and validityIndex.
        procedureId = detail.getCarProcedureId().intValue();
        com.raltedor.utils.ui.TextBinder.setText(curLocationView, detail.getCurLocation());
        com.raltedor.utils.ui.TextBinder.setText(salesAreaView, detail.getSalesArea());
        com.raltedor.utils.ui.TextBinder.setText(carValidView, detail.getDurationName());
        validity = detail.getValidity().intValue();
        com.raltedor.utils.ui.TextBinder.setText(remarkView, detail.getRemark());
    }

    private void loadCarData() {
        // The three requests are combined, each with its own handler: the first stores the
        // procedure list, the second the validity list, the third fills the form.
        addSubscription(com.raltedor.retrofit2.adapter.zip2.ZipRequest3.Builder.create(dataService.listCarProcedures(LoginPrefs.getStoredToken(activity)) //手续
                , dataService.listCarValidities(LoginPrefs.getStoredToken(activity)) //有效时间
                , dataService.getSourceDetail(LoginPrefs.getStoredToken(activity), sourceId)) //车源
                .setNextAction1(entity -> vouchers = entity.getData())
                .setNextAction2(entity -> {
                    validities = entity.getData();
                })
                .setNextAction3(entity -> {
                    EditCarDetail detail = entity.getData();
                    fillCarDetail(detail);
                }).subscribe());
    }

    //发布车源
    private void submitIssue() {
        // Runs both after the last upload and directly when there were no local photos. The
        // loading view covers this request on its own.
        addSubscription(ObservableRequest.Builder.create(dataService.submitCarSource(LoginPrefs.getStoredToken(activity), buildSubmitParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object o) {
                        BaseEntity entity = (BaseEntity) o;
                        // Announces the new source on the bus under the "issueCarSource" key
                        // before this screen closes.
                        com.raltedor.retrofit2.rxbus.RxBus.getInstance().post(new RxEntity("issueCarSource"));
                        com.raltedor.utils.ui.ToastHelper.show(activity, (CharSequence) entity.getData());
                        com.raltedor.utils.router.ActivityRouter.from(activity).finish(true).start();
                    }
                }).subscribe());
    }

    /**
     * Reads the fields that onCommitClick filled in. It must run only after a commit has validated
     * them, since price is parsed as a number here.
     */
    private Map<String, String> buildSubmitParams() {
        Map<String, String> params = new HashMap<>();
        params.put("carTypeId", String.valueOf(carTypeId));
        params.put("color", colorOut);
        params.put("interiorColor", colorIn);
        params.put("carInStock", String.valueOf("现车".equals(carInStock)));
        // Turns the quote back into yuan. For example, "25.5" times 10000 is sent as 255000, in
        // BigDecimalUtils' format.
        params.put("price", BigDecimalUtils.multiplyFormatted(new BigDecimal(price), new BigDecimal(10000)));
        params.put("deposit", deposit);
        params.put("carProcedureId", String.valueOf(procedureId));
        params.put("curLocation", curLocation);
        params.put("salesArea", salesArea);
        params.put("validity", String.valueOf(validity));
        params.put("remark", remark);
        // Adds the new upload URLs after the remote ones already kept, then clears the list so a
        // second build in the same round does not add them twice.
        if (uploadedUrls != null && uploadedUrls.size() != 0) {
            photoPaths.addAll(uploadedUrls);
            uploadedUrls.clear();
        }
        params.put("picUrl", joinList(photoPaths));
        params = com.raltedor.retrofit2.util.ParamsUtils.build(params);
        return params;
    }

    //图片选择
    @ApplyPermission(100)
    private void pickPhotos() {
        // With the camera permission the picker opens on the current list. Without it, a request
        // goes out under code 100, the same value as the annotation on this method.
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            PhotoPickerConfig.builder()
                    .showCamera(true).openCompress(true)
                    .selectedImages(photoPaths).launch(this);
        } else {//申请相机权限
            PermissionHelper.requestPermissions(this, getString(R.string.rationale_camera),
                    100, new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        com.raltedor.utils.logger.Logger.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        com.raltedor.utils.logger.Logger.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());
        // Only a permanent denial opens the settings dialog. Its code 125 leads onActivityResult
        // to call pickPhotos again.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            new com.raltedor.permissions.dialog.SettingsDialogBuilder(this, getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(125).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionHelper can call back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 125 is the value given to the settings dialog in onPermissionsDenied. On return pickPhotos runs again and
        // rechecks the camera permission.
        if (requestCode == 125) {
            pickPhotos();
        } else if (requestCode == 662 && resultCode == 771) {
            String color = data.getStringExtra("color");
            com.raltedor.utils.ui.TextBinder.setText(colorOutView, color);
        } else if (requestCode == 663 && resultCode == 771) {
            String color = data.getStringExtra("color");
            com.raltedor.utils.ui.TextBinder.setText(colorInView, color);
        } else if (requestCode == 664 && resultCode == 772) {
            // The position is kept for commit time. The label is set only if the matching list has
            // loaded.
            voucherIndex = data.getIntExtra("position", 0);
            if (vouchers != null)
                com.raltedor.utils.ui.TextBinder.setText(voucherView, vouchers.get(voucherIndex).getName());
        } else if (requestCode == 665 && resultCode == 772) {
            validityIndex = data.getIntExtra("position", 0);
            if (validities != null)
                com.raltedor.utils.ui.TextBinder.setText(carValidView, validities.get(validityIndex).getDuration());
        } else if (requestCode == 661 && resultCode == 772) {
            int position = data.getIntExtra("position", 0);
            // The position indexes the same two-entry list that onInStockClick sent to the picker.
            carInStock = inStockOptions.get(position);
            com.raltedor.utils.ui.TextBinder.setText(hasCarView, carInStock);
        }
        // Results 233 and 666 with RESULT_OK replace the whole list with "selected_photos". A
        // missing list leaves it empty, and remote URLs are replaced as well.
        if (resultCode == Activity.RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            ArrayList<String> photos = null;
            if (data != null)
                photos = data.getStringArrayListExtra("selected_photos");
            photoPaths.clear();
            if (photos != null)
                photoPaths.addAll(photos);
            imageAdapter.notifyDataSetChanged();
        }
    }
}
