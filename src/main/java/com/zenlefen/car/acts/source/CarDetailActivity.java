/*
 * Shows one car source's details from the API and lets a viewer who is not the owner call the
 * dealer or logistics line, return home, open the feedback list or send feedback. onCreate reads
 * the source id and owner flag from the intent, sets up a three-column photo grid, adjusts the
 * views by ownership, then calls loadDetail. Its success callback hands the result to bindDetail,
 * which fills the text views, refills picList, colours the status badge and stores dealerPhone for
 * dialing. The feedback dialog's check boxes and text watcher both feed feedbackText, which
 * submitFeedback sends. After a successful send the detail is loaded again.
 */
package com.zenlefen.car.acts.source;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.photoselector.config.PhotoPreviewConfig;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.retrofit2.util.ParamsUtils;
import com.raltedor.utils.router.ActivityRouter;
import com.raltedor.utils.prefs.PrefsUtils;
import com.raltedor.utils.ui.TextBinder;
import com.raltedor.utils.ui.ToastHelper;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.PhotoAdapter;
import com.zenlefen.car.acts.home.MainActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.DialUtils;
import com.zenlefen.car.business.RecyclerItemClickListener;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.EditCarDetail;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.BigDecimalUtils;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.LoginPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The InjectView fields are used in onCreate without being assigned in this class, so they must
 * already be filled by the time its body runs after super.onCreate.
 */
@ContentView(R.layout.activity_car_detail)
public class CarDetailActivity extends BaseActivity {

    // region 视图相关
    @InjectView(R.id.carName)
    private TextView carNameTv;
    @InjectView(R.id.carStatus)
    private TextView carStatusTv;
    @InjectView(R.id.issueDate)
    private TextView issueDateTv;
    @InjectView(R.id.priceTv)
    private TextView priceTv;
    @InjectView(R.id.talkPriceTv)
    private TextView talkPriceTv;
    @InjectView(R.id.cashPriceTv)
    private TextView cashPriceTv;
    @InjectView(R.id.hasCarTv)
    private TextView hasCarTv;
    @InjectView(R.id.colorOutTv)
    private TextView colorOutTv;
    @InjectView(R.id.colorInTv)
    private TextView colorInTv;
    @InjectView(R.id.voucherTv)
    private TextView voucherTv;
    @InjectView(R.id.whereCarTv)
    private TextView whereCarTv;
    @InjectView(R.id.sellAreaTv)
    private TextView sellAreaTv;
    @InjectView(R.id.remarkTv)
    private TextView remarkTv;
    @InjectView(R.id.recycler_view)
    private RecyclerView recyclerView;
    @InjectView(R.id.hiddenFeedback)
    private LinearLayout hiddenFeedbackLL;
    @InjectView(R.id.feedbackTv)
    private TextView feedbackTv;
    @InjectView(R.id.bottomLL)
    private LinearLayout bottomLL;
    @InjectView(R.id.bottomLine)
    private View bottomLine;

    /**
     * Assigned from the dialog's custom view each time showFeedbackDialog builds a dialog and null
     * before that; only the dialog's positive callback reads them.
     */
    private CheckBox priceCheck;
    private CheckBox carTypeCheck;
    private CheckBox handleCheck;
    // endregion

    // region 变量
    private ApiService carApi;
    /*车源id*/
    private int sourceId;
    /*电话*/
    private String dealerPhone;
    private PhotoAdapter adapter;
    /**
     * The adapter and the photo preview both use this same list object, so bindDetail clears and
     * refills it in place and then notifies the adapter, rather than assigning a new list.
     */
    private ArrayList<String> picList = new ArrayList<>();
    /*我要反馈  反馈信息*/
    private String feedbackText;
    /**
     * Defaults to false when the intent has no extra, so the feedback entry points are shown
     * unless the caller says otherwise.
     */
    private boolean isOwner;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.car_detail);

        carApi = httpHelper.create(ApiService.class);

        // Falls back to 0 when the extra is missing, and loadDetail then requests id 0.
        sourceId = getIntent().getIntExtra("sourceId", 0);
        isOwner = getIntent().getBooleanExtra("isOwner", false);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setFocusable(false);
        adapter = new PhotoAdapter(this, picList, false);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        // A tap opens the preview on the whole picList at the tapped index, with the delete button
        // hidden.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                (view, position) ->
                        PhotoPreviewConfig.builder().selectedImages(picList).showPositionPhoto(position)
                                .showDeleteButton(false).launch(this)
        ));

        // initViews reads isOwner, so it has to run after the intent extras are read.
        initViews();

        loadDetail();

    }

    // region 页面相关
    private void initViews() {
        // Only non-owners get the toolbar text that opens the feedback list and the bottom bar
        // that opens the feedback dialog; for owners these stay as the layout sets them.
        if (!isOwner) {
            toolbar.setRightText("我要反馈");
            bottomLL.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        }
        // Clearing the hints makes these fields show blank, not hint text, when bindDetail gives
        // them no value.
        whereCarTv.setHint("");
        sellAreaTv.setHint("");
        remarkTv.setHint("");
    }
    // endregion

    // region 拨打电话--联系经销商
    @OnClick(R.id.contactMerchantLL)
    private void callDealer(View view) {
        // dealerPhone stays null until bindDetail runs, so a tap before the detail arrives does
        // nothing.
        if (TextUtils.isEmpty(dealerPhone)) return;
        DialUtils.dial(this, dealerPhone);
    }
    // endregion

    // region 拨打电话--联系物流

    @OnClick(R.id.contactProcedureLL)
    private void openLogistics(View view) {
        // Dials the number held in the logistics string resource, so it does not depend on the
        // loaded detail.
        DialUtils.dial(this, getString(R.string.logistics));
    }
    // endregion

    // region 返回首页

    @OnClick(R.id.backMain)
    private void goHome(View view) {
        // The static flag is set before navigating so that MainActivity can read it when it
        // starts.
        AppConfig.openMoneyTab = true;
        ActivityRouter.from(this).to(MainActivity.class).start();
    }
    // endregion

    // region 我要反馈
    @OnClick(R.id.bottomLL)
    private void showFeedbackDialog(View view) {
        // Any stored realNamePass other than 1, including a missing value, shows the service
        // dialog instead of the feedback form.
        if (PrefsUtils.getInt(this, "realNamePass") != 1) {
            DialUtils.showServiceDialog(this);
        } else {
            feedbackText = null; // each new form starts with no typed text
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .positiveText(android.R.string.ok).negativeText(android.R.string.cancel)
                    .customView(R.layout.include_feedback_input, true)
                    .positiveColorRes(R.color.red).negativeColorRes(R.color.black)
                    .onPositive((dialog1, which) -> {
                        // Turns a null left by no typing into an empty string, since Java string
                        // concatenation would otherwise add the literal text "null".
                        if (TextUtils.isEmpty(feedbackText)) {
                            feedbackText = "";
                        }
                        // Labels of the checked boxes come first, in the order price, car type,
                        // paperwork, followed by the typed text. For example, boxes one and three
                        // checked plus typed "abc" give label one, then label three, then "abc".
                        String text = "";
                        if (priceCheck.isChecked()) {
                            text = "价格欺骗；";
                        }
                        if (carTypeCheck.isChecked()) {
                            text += "车型不符；";
                        }
                        if (handleCheck.isChecked()) {
                            text += "手续问题；";
                        }
                        feedbackText = text + feedbackText;
                        // Empty only when no box is checked and nothing was typed; then a toast
                        // asks for a choice and no request is sent.
                        if (TextUtils.isEmpty(feedbackText)) {
                            ToastHelper.show(this.activity, "请选择反馈信息再确定");
                        } else {
                            submitFeedback();
                        }
                    }).build();
            dialog.getTitleView().setTextSize(16);
            // Without a custom view the check boxes and text field cannot be found, so the method
            // returns before showing the dialog.
            if (dialog.getCustomView() == null) {
                return;
            }
            priceCheck = dialog.getCustomView().findViewById(R.id.ck1);
            carTypeCheck = dialog.getCustomView().findViewById(R.id.ck2);
            handleCheck = dialog.getCustomView().findViewById(R.id.ck3);
            EditText editText = dialog.getCustomView().findViewById(R.id.other);
            // Keeps feedbackText equal to the field's text; afterTextChanged runs last on each
            // edit, so after typing feedbackText holds the final content.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    feedbackText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    feedbackText = s.toString();
                }
            });
            dialog.show();
        }
    }
    // endregion

    // region 反馈列表
    @OnClick(R.id.toolbar_tv_right)
    private void openFeedbackList(View view) {
        // The list screen reads sourceId to choose which source's feedback to load.
        ActivityRouter.from(this).to(CarDetailFeedbackActivity.class)
                .putExtra("sourceId", sourceId).start();
    }
    // endregion

    // region 网络请求 -----  加载车源详情
    private void loadDetail() {
        // Sends the stored token and sourceId and registers the subscription through
        // addSubscription. Only the success result is handled here, by binding it to the views.
        addSubscription(ObservableRequest.Builder.create(carApi.getSourceDetail(
                LoginPrefs.getStoredToken(activity), sourceId))
                .setCallback(new BaseSubscriber<BaseEntity<EditCarDetail>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<EditCarDetail> data) {
                        bindDetail(data.getData());
                    }
                }).subscribe());
    }
    // endregion

    // region 网络请求 -----提交反馈
    private void submitFeedback() {
        // The params are built from feedbackText at call time, so the dialog must have set it
        // first. On success the server's message is shown and loadDetail runs again, so bindDetail
        // repaints the page with fresh data.
        addSubscription(ObservableRequest.Builder.create(carApi.submitFeedback(
                LoginPrefs.getStoredToken(activity), buildFeedbackParams()))
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<String> data) {
                        ToastHelper.show(activity, data.getData());
                        loadDetail();
                    }
                }).subscribe());
    }

    private Map<String, String> buildFeedbackParams() {
        Map<String, String> map = new HashMap<>();
        map.put("carSourceId", String.valueOf(sourceId));
        map.put("feedback", feedbackText);
        // Only the keys carSourceId and feedback are set here; ParamsUtils.build produces the map
        // that is actually sent.
        return ParamsUtils.build(map);
    }
    // endregion

    // region 数据返回 绑定页面
    private void bindDetail(EditCarDetail editCarDetail) {
        // Stored for callDealer; it stays null or empty if the detail has no phone, and tapping
        // then does nothing.
        dealerPhone = editCarDetail.getDealerPhone() ;
        TextBinder.setText(carNameTv, editCarDetail.getCarName());
        TextBinder.setText(issueDateTv, DateUtils.formatDateTime
                (editCarDetail.getAddDate()));

        // The price is divided by 10000 before the unit suffix is added; for example 235000
        // becomes 23.5 before formatting. An empty result leaves priceTv unchanged.
        String price = BigDecimalUtils.divideFormatted(editCarDetail.getPrice(), new BigDecimal(10000));
        if (!TextUtils.isEmpty(price)) {
            TextBinder.setText(priceTv, price + "万");
        }
        // A null or zero reference price shows the placeholder text instead of a divided value.
        if (BigDecimalUtils.isNullOrZero(editCarDetail.getCarTypePrice())) {
            TextBinder.setText(talkPriceTv, "无参考");
        } else {
            String dealerQuotePrice = BigDecimalUtils.divideFormatted(editCarDetail.getCarTypePrice(), new BigDecimal(10000));
            TextBinder.setText(talkPriceTv, dealerQuotePrice + "万");
        }

        if (!BigDecimalUtils.isNullOrZero(editCarDetail.getDeposit())) {
            // The deposit is shown undivided with its own suffix. When it is null or zero the view
            // is left unchanged.
            TextBinder.setText(cashPriceTv, editCarDetail.getDeposit() + "元");
        }

        TextBinder.setText(hasCarTv,editCarDetail.getCarInStockString());
        TextBinder.setText(colorOutTv,editCarDetail.getColor());
        TextBinder.setText(colorInTv,editCarDetail.getInteriorColor());
        TextBinder.setText(voucherTv,editCarDetail.getProcedureName());
        TextBinder.setText(whereCarTv,editCarDetail.getCurLocation());
        TextBinder.setText(sellAreaTv, editCarDetail.getSalesArea());

        // The feedback block is shown only when the detail carries feedback text.
        hiddenFeedbackLL.setVisibility(TextUtils.isEmpty(editCarDetail.
                getCarSourceFeedback()) ? View.GONE : View.VISIBLE);
        TextBinder.setText(feedbackTv,editCarDetail.getCarSourceFeedback());

        TextBinder.setText(remarkTv,editCarDetail.getRemark());

        String picUrl = editCarDetail.getPicUrl();
        // Only a value containing "http" is split on commas into grid items, so two
        // comma-separated URLs give two photos. Any other value leaves picList and the grid as
        // they were.
        if (!TextUtils.isEmpty(picUrl) && picUrl.contains("http")) {
            String[] pictures = picUrl.split(",");
            picList.clear();
            picList.addAll(Arrays.asList(pictures));
            adapter.notifyDataSetChanged();
        }

        // Without status text, the badge keeps its current text and background.
        if (TextUtils.isEmpty(editCarDetail.getStatusString()))
            return;

        TextBinder.setText(carStatusTv, editCarDetail.getStatusString());
        // The background is chosen by exact status text, and two statuses share the gray one. Any
        // status not listed keeps the badge's current background.
        switch (editCarDetail.getStatusString()) {
            case "出售中":
                carStatusTv.setBackgroundResource(R.drawable.solid_orange);
                break;
            case "已下架":
                carStatusTv.setBackgroundResource(R.drawable.solid_gray);
                break;
            case "已成交":
                carStatusTv.setBackgroundResource(R.drawable.solid_red);
                break;
            case "审核未通过":
                carStatusTv.setBackgroundResource(R.drawable.solid_gray);
                break;
            case "待审核":
                carStatusTv.setBackgroundResource(R.drawable.solid_blue);
                break;
        }
    }
    // endregion
}
