/*
 * Runs the form that publishes a new car source or edits an existing one. onCreate reads the
 * intent extras, sets up the PricePanel and a three-column photo grid, and loads the procedure and
 * validity lists. When a carStatus extra is present, it also fetches the saved listing and fills
 * the form. The colour, procedure, validity and stock-status pickers are separate screens whose
 * results come back through onActivityResult. On submit the fields are checked and confirmed,
 * photos not starting with "http" are uploaded first, and only then is the listing sent as an add
 * or an update built by buildParams.
 */
package com.zenlefen.car.acts.issue;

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
public class IssueCarActivity extends BaseActivity implements PermissionHelper.PermissionCallbacks {

    @InjectView(R.id.showPrice1)
    private TextView price1View;
    @InjectView(R.id.showPriceSub1)
    private TextView priceSub1View;
    @InjectView(R.id.showLL1)
    private LinearLayout priceBlock1;
    @InjectView(R.id.talkPriceTv1)
    private TextView talkPrice1View;

    @InjectView(R.id.showPrice2)
    private TextView price2View;
    @InjectView(R.id.showPriceSub2)
    private TextView priceSub2View;
    @InjectView(R.id.showLL2)
    private LinearLayout priceBlock2;
    @InjectView(R.id.talkPriceTv2)
    private TextView talkPrice2View;

    @InjectView(R.id.showPrice3)
    private TextView price3View;
    @InjectView(R.id.showPriceSub3)
    private TextView priceSub3View;
    @InjectView(R.id.showLL3)
    private LinearLayout priceBlock3;
    @InjectView(R.id.talkPriceTv3)
    private TextView talkPrice3View;
    @InjectView(R.id.recycler_view)
    private RecyclerView recyclerView;
    @InjectView(R.id.carModelTv)
    private TextView carModelView;
    @InjectView(R.id.colorOutTv)
    private TextView colorOutView;
    @InjectView(R.id.colorInTv)
    private TextView colorInView;
    @InjectView(R.id.hasCarTv)
    private TextView hasCarView;
    @InjectView(R.id.getCashEt)
    private EditText getCashInput;
    @InjectView(R.id.voucherTv)
    private TextView voucherView;

    @InjectView(R.id.whereCarEt)
    private TextView whereCarInput;
    @InjectView(R.id.sellAreaEt)
    private TextView sellAreaView;
    @InjectView(R.id.carValidTv)
    private TextView carValidView;

    @InjectView(R.id.remarkEt)
    private TextView remarkInput;
    @InjectView(R.id.et1)
    private EditText inputOne;
    @InjectView(R.id.et2)
    private EditText inputTwo;
    @InjectView(R.id.et3)
    private EditText inputThree;
    @InjectView(R.id.markPrice)
    private TextView markPriceView;
    @InjectView(R.id.price)
    private TextView priceView;
    @InjectView(R.id.point)
    private TextView pointView;
    @InjectView(R.id.tab1)
    private TextView tab1View;
    @InjectView(R.id.tab2)
    private TextView tab2View;
    @InjectView(R.id.tab3)
    private TextView tab3View;
    @InjectView(R.id.tab4)
    private TextView tab4View;
    @InjectView(R.id.layoutLL1)
    private LinearLayout layout1;
    @InjectView(R.id.layoutLL2)
    private LinearLayout layout2;
    @InjectView(R.id.layoutLL3)
    private LinearLayout layout3;

    /**
     * Rebuilt in fillCarDetail, because the guide price from the saved listing can differ from the
     * one passed in the intent. Code that kept the first instance would read a stale price.
     */
    private PricePanel priceCalculator;
    /**
     * Holds both local file paths and remote URLs. submit treats an entry as remote only when it
     * starts with "http". After each change the code calls notifyDataSetChanged on photoAdapter,
     * which was built with this list.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    /**
     * Local paths taken out of photoPaths for the current upload round. A failed round puts them
     * back into photoPaths.
     */
    private ArrayList<String> pendingPaths = new ArrayList<>();
    /**
     * URLs of photos uploaded in this round, in the order the uploads finished. buildParams moves
     * them into photoPaths and then clears this list.
     */
    private ArrayList<String> uploadedUrls;
    //判断有车数据
    private List<String> carStatusOptions;
    /**
     * A non-empty value means the screen edits an existing listing. It decides between updateCar
     * and addCar, and whether loadCarDetail runs.
     */
    private String carStatus;
    /**
     * sourceId keeps the intent default 0 when no listing is given. buildParams sends an "id" only
     * when it is non-zero.
     */
    private int sourceId, typeId;
    /**
     * talkPrice is the guide price in yuan. price is the quote in units of ten thousand, as read
     * from the PricePanel. The remaining strings are copied from the views in submit, just before
     * sending.
     */
    private String talkPrice, color, interiorColor, carInStock, price, deposit,
            curLocation, salesArea, remark;
    /**
     * Both stay 0 until a choice is made or the saved listing is loaded. submit treats 0 as a
     * missing required field.
     */
    private long carProcedureId, validity;
    //保存手续的列表
    private List<Voucher> vouchers;
    //保存有效截止时间的列表
    private List<CarValidity> carValidities;
    /**
     * Counts down as uploads succeed. onUploadFailed sets it to 0 so that only the first failure
     * of a round acts.
     */
    private int pendingUploadCount;
    //下标
    private int voucherSelectionIndex = -1;
    /**
     * Like voucherSelectionIndex, -1 means nothing was picked on this screen. In that case submit
     * keeps the id loaded by fillCarDetail, or 0 for a new listing.
     */
    private int carValidSelectionIndex = -1;
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The right toolbar text is the submit button, wired to submit through
        // @OnClick(R.id.toolbar_tv_right).
        toolbar.setTitleContent(R.string.issue_car);
        toolbar.setRightText(R.string.commit);

        // The order of these two options matters: the picker returns a position, and
        // onActivityResult maps it back through this list. buildParams sends "true" only for the
        // first option.
        carStatusOptions = new ArrayList<>();
        carStatusOptions.add("现车");
        carStatusOptions.add("期车");

        carStatus = getIntent().getStringExtra("carStatus");
        sourceId = getIntent().getIntExtra("sourceId", 0);
        typeId = getIntent().getIntExtra("typeId", 0);
        String carName = getIntent().getStringExtra("carName");
        talkPrice = getIntent().getStringExtra("talkPrice");

        com.raltedor.utils.ui.TextBinder.setText(carModelView, carName);
        if (!TextUtils.isEmpty(talkPrice)) {
            // Only the first price block shows "无参考" for a zero guide price. For example,
            // talkPrice "0" gives "无参考" in block one but the formatted zero plus "万" in blocks two
            // and three.
            BigDecimal guidePrice = new BigDecimal(talkPrice);
            String guidePriceText = BigDecimalUtils.divideFormatted(guidePrice, new BigDecimal(10000)) + "万";
            if(guidePrice.doubleValue()==0){
                com.raltedor.utils.ui.TextBinder.setText(talkPrice1View, "无参考");
            }else{
                com.raltedor.utils.ui.TextBinder.setText(talkPrice1View, guidePriceText);
            }
            com.raltedor.utils.ui.TextBinder.setText(talkPrice2View, guidePriceText);
            com.raltedor.utils.ui.TextBinder.setText(talkPrice3View, guidePriceText);
        }

        apiService = this.httpHelper.create(ApiService.class);

        //价格计算设置
        priceCalculator = new PricePanel(
                this,
                markPriceView,
                priceView, pointView, inputOne, inputTwo, inputThree,//输入控件
                tab1View, tab2View, tab3View, tab4View,//价格类型选择
                layout1, layout2, layout3,//输入View
                priceBlock1, priceBlock2, priceBlock3,
                price1View, priceSub1View, price2View, priceSub2View, price3View, priceSub3View,//价格显示
                //从详情界面传来的price
                TextUtils.isEmpty(talkPrice) ? "0" : talkPrice);


        // Turning off nested scrolling lets the grid scroll with its enclosing container instead
        // of on its own. Not being focusable keeps it from taking focus on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setFocusable(false);
        photoAdapter = new PhotoAdapter(this, photoPaths, 9);
        // Three columns, laid out vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);

        //使用 photoAdapter api 允许 recyclerView 处理点击事件
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, (view, position) -> {
                    // The view type, not the position, tells the add tile apart from a photo, so
                    // the tile can sit anywhere the adapter places it.
                    int viewType = photoAdapter.getItemViewType(position);
                    //添加照片的条目
                    if (viewType == PhotoAdapter.TYPE_ADD) {
                        choosePhotos();
                    } else {
                        //预览照片
                        PhotoPreviewConfig.builder()
                                .selectedImages(photoPaths)
                                .showPositionPhoto(position)
                                .launch(IssueCarActivity.this);
                    }
                }));

        //加载手续和有效期限
        loadVouchersAndValidities();

        //如果包含该字段说明有车
        if (!TextUtils.isEmpty(carStatus)) {
            loadCarDetail();
        }
    }

    @Override
    protected void onToolbarBack() {
        // The toolbar back arrow and the system back key both go through the same confirmation, so
        // unsaved input is never dropped without asking.
        showExitConfirm();
    }

    @Override
    public void onBackPressed() {
        showExitConfirm();
    }

    /**
     * Only the positive button acts. It finishes any CarModelActivity left on the stack, then
     * finishes this screen through the router. Cancel just closes the dialog.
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
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        ActivityStackManager.getInstance().finishActivity(CarModelActivity.class);
                        com.raltedor.utils.router.ActivityRouter
                                .from(activity)
                                .finish(true)
                                .start();
                    }
                })
                .show();
    }

    /**
     * Each check below reads a field or view set earlier, so the order of steps matters: price and
     * the ids must be refreshed from their sources before the required-field test uses them.
     */
    @OnClick(R.id.toolbar_tv_right)
    private void submit(View view) {

        price = priceCalculator.getPrice();

        // Ids come from the list position the picker returned. If the list has not loaded, the id
        // loaded earlier (or 0) is kept.
        if (vouchers != null && voucherSelectionIndex != -1)
            carProcedureId = vouchers.get(voucherSelectionIndex).getId().intValue();
        if (carValidities != null && carValidSelectionIndex != -1)
            validity = carValidities.get(carValidSelectionIndex).getId().intValue();
        curLocation = com.raltedor.utils.ui.TextBinder.getText(whereCarInput);
        salesArea = com.raltedor.utils.ui.TextBinder.getText(sellAreaView);
        remark = com.raltedor.utils.ui.TextBinder.getText(remarkInput);
        color = com.raltedor.utils.ui.TextBinder.getText(colorOutView);
        interiorColor = com.raltedor.utils.ui.TextBinder.getText(colorInView);
        deposit = com.raltedor.utils.ui.TextBinder.getText(getCashInput);

        // photoPaths must hold at least one photo, local or remote. Because talkPrice is required
        // here, the guide-price check below always runs once this test passes.
        if (carProcedureId == 0 || TextUtils.isEmpty(color)
                || TextUtils.isEmpty(interiorColor)
                || TextUtils.isEmpty(talkPrice)
                || validity == 0
                || TextUtils.isEmpty(price)
                || TextUtils.isEmpty(carInStock)
                || photoPaths.size() <= 0
                ) {
            com.raltedor.utils.ui.ToastHelper.show(this, "必填项不能为空，请核实！");
            return;
        }
        String content = "确定发布车源？";
        if (!TextUtils.isEmpty(talkPrice)) {
            BigDecimal guidePrice = new BigDecimal(talkPrice);
            BigDecimal quotePrice = new BigDecimal(price);
            // Computes the quote as a share of the guide price. For example, price "18" and
            // talkPrice "200000" give 18 × 10000 / 200000 × 100 = 90, so the prompt reads 90%. If
            // the helper returns null, the plain "确定发布车源？" text stays.
            BigDecimal percent = BigDecimalUtils.multiply(BigDecimalUtils.divide(BigDecimalUtils.multiply(quotePrice, new BigDecimal(10000)), guidePrice),new BigDecimal(100));
            if (percent != null) {
                content = "您的报价是指导价的" + BigDecimalUtils.formatMoney(percent) + "%，请确认是否提交";
            }
        }

        new MaterialDialog.Builder(this)
                .content(content)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        // Work starts only after the user confirms. Cancelling leaves photoPaths
                        // untouched.
                        int count = photoPaths.size();
                        pendingPaths.clear();
                        //反向列表分类
                        for (int i = count - 1; i >= 0; i--) {
                            if (!photoPaths.get(i).startsWith("http")) {
                                pendingPaths.add(photoPaths.get(i));
                                photoPaths.remove(i);
                            }
                        }
                        // With nothing local to upload, the listing is sent at once. Otherwise
                        // onUploadComplete sends it after the last upload.
                        if (pendingPaths.size() != 0) {
                            uploadPhotos();
                        } else {

                            if (!TextUtils.isEmpty(carStatus)) {
                                updateCar();
                            } else {
                                addCar();
                            }
                        }
                    }
                })
                .show();
    }

    @OnClick(R.id.colorOutTv)
    private void onColorOutClick(View view) {
        // Both colour pickers open the same screen and differ only in the "from" extra and the
        // request code. onActivityResult uses the request code to choose which view receives the
        // colour.
        com.raltedor.utils.router.ActivityRouter
                .from(this)
                .to(ColorChooseActivity.class)
                .putExtra("from", "colorOut")
                .forResult(true)
                .requestCode(662)
                .start();
    }

    @OnClick(R.id.colorInTv)
    private void onColorInClick(View view) {
        com.raltedor.utils.router.ActivityRouter
                .from(this)
                .to(ColorChooseActivity.class)
                .putExtra("from", "colorIn")
                .forResult(true)
                .requestCode(663)
                .start();
    }

    @OnClick(R.id.actionVoucher)
    private void onVoucherClick(View view) {
        // Does nothing until loadVouchersAndValidities has filled vouchers. The items are built in
        // list order, so the position returned by ItemActivity indexes straight back into
        // vouchers.
        if (null != vouchers && vouchers.size() != 0) {
            List<ItemEntity> items = new ArrayList<>();
            String json;
            for (int i = 0, count = vouchers.size(); i < count; i++) {
                items.add(new ItemEntity(vouchers.get(i).getName()));
            }
            json = JSON.toJSONString(items);
            com.raltedor.utils.router.ActivityRouter
                    .from(this)
                    .to(ItemActivity.class)
                    .forResult(true)
                    .requestCode(664)
                    .putExtra("title", "手续")
                    .putExtra("json", json)
                    .start();
        }
    }

    @OnClick(R.id.actionValid)
    private void onValidClick(View view) {
        // Same pattern as onVoucherClick, using each validity's duration as the label and a
        // separate request code.
        if (null != carValidities && carValidities.size() != 0) {
            List<ItemEntity> items = new ArrayList<>();
            String json;
            for (int i = 0, count = carValidities.size(); i < count; i++) {
                items.add(new ItemEntity(carValidities.get(i).getDuration()));
            }
            json = JSON.toJSONString(items);
            com.raltedor.utils.router.ActivityRouter
                    .from(this)
                    .to(ItemActivity.class)
                    .forResult(true)
                    .requestCode(665)
                    .putExtra("title", "有效时间")
                    .putExtra("json", json)
                    .start();
        }
    }

    @OnClick(R.id.actionCarStatus)
    private void onCarStatusClick(View view) {
        // Unlike the other two pickers, this list is built in onCreate, so it is always available.
        List<ItemEntity> items = new ArrayList<>();
        String json;
        for (int i = 0, count = carStatusOptions.size(); i < count; i++) {
            items.add(new ItemEntity(carStatusOptions.get(i)));
        }
        json = JSON.toJSONString(items);
        com.raltedor.utils.router.ActivityRouter
                .from(this)
                .to(ItemActivity.class)
                .forResult(true)
                .requestCode(661)
                .putExtra("title", "是否现车")
                .putExtra("json", json)
                .start();
    }

    /**
     * 异步的过程 需要在界面的生命周期中取消回调
     */
    protected void uploadPhotos() {
        // One round per submit. Each pending photo gets its own token request and upload, and the
        // requests run side by side, so they can finish in any order. The dialog opened by
        // showLoading stays until the round completes or fails.
        uploadedUrls = new ArrayList<>();
        pendingUploadCount = pendingPaths.size();
        showLoading();
        for (int i = 0; i < pendingUploadCount; i++) {
            //需要回调的地方才提示
            progressDialog.setContent("提交中，请稍后...");
            // Captured so each callback uploads the photo its own token was requested for,
            // whatever order the tokens arrive in.
            final int index = i;
            addSubscription(
                    ObservableRequest.Builder
                            .create(apiService.getQiniuToken(LoginPrefs.getStoredToken(activity)))
                            .setCallback(new com.raltedor.retrofit2.adapter.HttpSubscriber<BaseEntity<QiniuEntity>>() {
                                @Override
                                public void onSuccess(BaseEntity<QiniuEntity> result) {

                                    // The token and the storage key both come from the server
                                    // response. The upload is stored under that key.
                                    String upToken = result.getData().getToken();
                                    String key = result.getData().getKey();
                                    File file = new File(pendingPaths.get(index));
                                    UploadManager uploadManager = new UploadManager(UploadUrlUtils.uploadConfig());
                                    uploadManager.put(file, key, upToken,
                                            (uploadedKey, info, res) -> {
                                                // A failed upload takes the same path as a failed
                                                // token request: one failure ends the whole round.
                                                if (info.isOK()) {
                                                    com.raltedor.utils.logger.Logger.d("complete: " + uploadedKey + "\n" + info.toString());
                                                    // The public URL is the server's file address of the key
                                                    // returned by the upload. buildParams later merges
                                                    // it into photoPaths.
                                                    String url = UploadUrlUtils.fileUrl(uploadedKey);
                                                    uploadedUrls.add(url);
                                                    // The URL is added before the count drops, so when
                                                    // the count reaches zero every successful URL is
                                                    // already in uploadedUrls.
                                                    onUploadComplete();
                                                } else {
                                                    onUploadFailed();
                                                }
                                            }, null);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    onUploadFailed();
                                }
                            })
                            .subscribe());
        }
    }

    /**
     * Only the call that brings the count to zero closes the dialog and sends the listing. Earlier
     * completions only decrement.
     */
    private void onUploadComplete() {
        pendingUploadCount--;
        //毕竟不是同时完成图片上传
        if (pendingUploadCount == 0) {
            dismiss();
            //更新
            if (!TextUtils.isEmpty(carStatus)) {
                updateCar();
            } else {
                addCar();
            }
        }
    }

    /**
     * The first failure of a round (a token request or an upload) ends it: the count no longer
     * reaches zero, the dialog closes and the local photos go back into the list to be sent again.
     */
    private void onUploadFailed() {
        // The guard makes later failures in the same round do nothing. The restored paths are
        // appended after any remote URLs, so photo order can change across a retry.
        if (pendingUploadCount > 0) {
            pendingUploadCount = 0;
            dismiss();
            photoPaths.addAll(pendingPaths);
            photoAdapter.notifyDataSetChanged();
            com.raltedor.utils.ui.ToastHelper.show(this, "上传图片失败，请稍后尝试");
        }
    }

    /**
     * Runs only in edit mode. The form stays empty until the response arrives, and fillCarDetail
     * overwrites whatever the user has typed by then.
     */
    private void loadCarDetail() {
        addSubscription(
                ObservableRequest.Builder
                        .create(apiService.getSourceAuditDetail(LoginPrefs.getStoredToken(activity), sourceId))
                        .setCallback(new BaseSubscriber<BaseEntity<EditCarDetail>>() {

                            @Override
                            public void onSuccessResult(BaseEntity<EditCarDetail> result) {
                                fillCarDetail(result.getData());
                            }
                        }).subscribe());
    }

    /**
     * typeId is replaced by the saved listing's value, so an edit keeps the listing's car type
     * rather than the intent's.
     */
    private void fillCarDetail(EditCarDetail carDetail) {
        typeId = carDetail.getCarTypeId();
        com.raltedor.utils.ui.TextBinder.setText(carModelView, carDetail.getCarName());
        com.raltedor.utils.ui.TextBinder.setText(colorOutView, carDetail.getColor());
        com.raltedor.utils.ui.TextBinder.setText(colorInView, carDetail.getInteriorColor());
        carInStock = carDetail.getCarInStockString();
        com.raltedor.utils.ui.TextBinder.setText(hasCarView, carInStock);
        String picUrl = carDetail.getPicUrl();
        // The saved photo list replaces the current one only when it holds at least one URL. The
        // value is split on commas into separate entries.
        if (!TextUtils.isEmpty(picUrl) && picUrl.contains("http")) {
            String[] pictures = picUrl.split(",");
            photoPaths.clear();
            photoPaths.addAll(Arrays.asList(pictures));
            photoAdapter.notifyDataSetChanged();
        }
        // A null saved guide price keeps the intent's talkPrice. A zero or null one shows "无参考" in
        // all three blocks, unlike onCreate, which does this for the first block only.
        if (carDetail.getCarTypePrice() != null) {
            talkPrice = carDetail.getCarTypePrice().toString();
        }
        String talkPriceTv;
        if (BigDecimalUtils.isNullOrZero(carDetail.getCarTypePrice()))
            talkPriceTv = "无参考";
        else
            talkPriceTv = BigDecimalUtils.divideFormatted(carDetail.getCarTypePrice(), new BigDecimal(10_000)) + "万";
        com.raltedor.utils.ui.TextBinder.setText(talkPrice1View, talkPriceTv);
        com.raltedor.utils.ui.TextBinder.setText(talkPrice2View, talkPriceTv);
        com.raltedor.utils.ui.TextBinder.setText(talkPrice3View, talkPriceTv);

        //按详情的指导价重新设置价格控件
        priceCalculator = new PricePanel(
                this,
                markPriceView,
                priceView, pointView, inputOne, inputTwo, inputThree,//输入控件
                tab1View, tab2View, tab3View, tab4View,//价格类型选择
                layout1, layout2, layout3,//输入View
                priceBlock1, priceBlock2, priceBlock3,
                price1View, priceSub1View, price2View, priceSub2View, price3View, priceSub3View,//价格显示
                TextUtils.isEmpty(talkPrice) ? "0" : talkPrice);
        // The saved price is in yuan and the panel works in units of ten thousand. For example,
        // 185000 becomes 18.5.
        priceCalculator.setPrice(BigDecimalUtils.divideFormatted(carDetail.getPrice(), new BigDecimal(10_000)));
        // A null saved deposit leaves the field as it was, so the view is then set from the
        // earlier value.
        if (carDetail.getDeposit() != null) {
            deposit = carDetail.getDeposit().toString();
        }
        com.raltedor.utils.ui.TextBinder.setText(getCashInput, deposit);
        com.raltedor.utils.ui.TextBinder.setText(voucherView, carDetail.getProcedureName());
        // These ids are taken straight from the saved listing, so an edit can be submitted without
        // opening the pickers again.
        carProcedureId = carDetail.getCarProcedureId().intValue();
        com.raltedor.utils.ui.TextBinder.setText(whereCarInput, carDetail.getCurLocation());
        com.raltedor.utils.ui.TextBinder.setText(sellAreaView, carDetail.getSalesArea());
        com.raltedor.utils.ui.TextBinder.setText(carValidView, carDetail.getDurationName());
        validity = carDetail.getValidity().intValue();
        com.raltedor.utils.ui.TextBinder.setText(remarkInput, carDetail.getRemark());
    }

    /**
     * Both lists are requested together. Each result is assigned to its field as it arrives, and
     * until then the voucher and validity click handlers do nothing.
     */
    private void loadVouchersAndValidities() {
        addSubscription(
                com.raltedor.retrofit2.adapter.zip2.ZipRequest2.Builder.create(
                        apiService.listCarProcedures(LoginPrefs.getStoredToken(activity)),
                        apiService.listCarValidities(LoginPrefs.getStoredToken(activity)))
                        .setNextAction1(vouchers -> this.vouchers = vouchers.getData())
                        .setNextAction2(validities -> this.carValidities = validities.getData())
                        .subscribe()
        );
    }

    /**
     * Differs from addCar only in the endpoint and in having no loading view. Both post
     * "issueCarSource" on the RxBus before closing, so other screens listening for it can refresh.
     */
    private void updateCar() {
        addSubscription(
                ObservableRequest.Builder
                        .create(apiService.updateCarSource(LoginPrefs.getStoredToken(activity), buildParams()))
                        .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                            @Override
                            public void onSuccessResult(BaseEntity<String> result) {
                                com.raltedor.retrofit2.rxbus.RxBus.getInstance().post(new RxEntity("issueCarSource"));
                                com.raltedor.utils.ui.ToastHelper.show(IssueCarActivity.this.activity, result.getData());
                                com.raltedor.utils.router.ActivityRouter
                                        .from(IssueCarActivity.this.activity)
                                        .finish(true)
                                        .start();
                            }

                        }).subscribe());

    }

    /**
     * Runs for a new listing. The request is sent without an id because sourceId is 0.
     */
    private void addCar() {
        addSubscription(
                ObservableRequest.Builder
                        .create(apiService.submitCarSource(LoginPrefs.getStoredToken(activity), buildParams()))
                        .setLoadingView(this)
                        .setCallback(new BaseSubscriber<BaseEntity<String>>() {

                            @Override
                            public void onSuccessResult(BaseEntity<String> result) {
                                com.raltedor.retrofit2.rxbus.RxBus.getInstance().post(new RxEntity("issueCarSource"));
                                com.raltedor.utils.ui.ToastHelper.show(IssueCarActivity.this.activity, result.getData());
                                com.raltedor.utils.router.ActivityRouter
                                        .from(IssueCarActivity.this.activity)
                                        .finish(true)
                                        .start();
                            }

                        }).subscribe());
    }

    /**
     * Builds the request body from the fields copied in submit. carInStock is sent as "true" only
     * for "现车". price is scaled back to yuan: "18.5" is multiplied by 10000 to give 185000 before
     * the helper formats it.
     */
    private Map<String, String> buildParams() {
        Map<String, String> map = new HashMap<>();
        if (sourceId != 0) {
            map.put("id", String.valueOf(sourceId));
        }
        map.put("carTypeId", String.valueOf(typeId));
        map.put("color", color);
        map.put("interiorColor", interiorColor);
        map.put("carInStock", String.valueOf("现车".equals(carInStock)));
        map.put("price", BigDecimalUtils.multiplyFormatted(new BigDecimal(price), new BigDecimal(10_000)));
        map.put("deposit", deposit);
        map.put("carProcedureId", String.valueOf(carProcedureId));
        map.put("curLocation", curLocation);
        map.put("salesArea", salesArea);
        map.put("validity", String.valueOf(validity));
        map.put("remark", remark);
        //将上传的图片也添加到路径列表中
        if (uploadedUrls != null && uploadedUrls.size() != 0) {
            photoPaths.addAll(uploadedUrls);
            //清空
            uploadedUrls.clear();
        }
        // Local paths were removed in submit, so the joined value holds only remote URLs.
        map.put("picUrl", joinList(photoPaths));
        return com.raltedor.retrofit2.util.ParamsUtils.build(map);
    }

    @ApplyPermission(100)
    private void choosePhotos() {
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.CAMERA}))
            PhotoPickerConfig.builder()
                    .showCamera(true)
                    .openCompress(true)
                    .selectedImages(photoPaths)
                    .launch(this);
        else
            PermissionHelper.requestPermissions(this,
                    getString(R.string.rationale_camera),
                    100, new String[]{Manifest.permission.CAMERA});
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //申请权限成功
        com.raltedor.utils.logger.Logger.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //申请权限失败
        com.raltedor.utils.logger.Logger.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());

        // The settings dialog is shown only when a permission was permanently denied. Its request
        // code brings the user back through onActivityResult to try choosePhotos again.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            new com.raltedor.permissions.dialog.SettingsDialogBuilder
                    (this,
                            getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(125)
                    .build()
                    .show();
        }
    }

    /**
     * The super call comes first so the platform's own handling still runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the permission helper, which reports back through onPermissionsGranted for granted
        // and onPermissionsDenied for denied.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * The picker branches are matched by both request code and result code, so a cancelled picker
     * changes nothing. The photo-picker block after them is checked on its own, not as part of
     * this chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 125) {
            //申请权限
            choosePhotos();
        } else if (requestCode == 662 && resultCode == 771) {
            com.raltedor.utils.ui.TextBinder.setText(colorOutView, intent.getStringExtra("color"));
        } else if (requestCode == 663 && resultCode == 771) {
            com.raltedor.utils.ui.TextBinder.setText(colorInView, intent.getStringExtra("color"));
        } else if (requestCode == 664 && resultCode == 772) {
            // The returned position is stored even when vouchers is null. The label is updated
            // only when the list is there.
            voucherSelectionIndex = intent.getIntExtra("position", 0);
            if (null != vouchers) {
                com.raltedor.utils.ui.TextBinder.setText(voucherView, vouchers.get(voucherSelectionIndex).getName());
            }
        } else if (requestCode == 665 && resultCode == 772) {
            carValidSelectionIndex = intent.getIntExtra("position", 0);
            if (null != carValidities) {
                com.raltedor.utils.ui.TextBinder.setText(carValidView, carValidities.get(carValidSelectionIndex).getDuration());
            }
        } else if (requestCode == 661 && resultCode == 772) {
            // The position maps into carStatusOptions, which keeps the order that was sent to the
            // picker.
            int position = intent.getIntExtra("position", 0);
            carInStock = carStatusOptions.get(position);
            com.raltedor.utils.ui.TextBinder.setText(hasCarView, carInStock);
        }

        //照片选择器的结果回调
        ArrayList<String> selectedPaths = null;
        // The selection replaces the whole photo list, remote URLs included, with whatever the
        // picker returns. If the intent or its list is missing, the grid ends up empty.
        if (resultCode == RESULT_OK &&
                (requestCode == 233 || requestCode == 666)) {
            if (null != intent)
                selectedPaths = intent.getStringArrayListExtra("selected_photos");
            photoPaths.clear();
            if (null != selectedPaths)
                photoPaths.addAll(selectedPaths);
            photoAdapter.notifyDataSetChanged();
        }
    }
}
