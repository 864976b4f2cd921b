/*
 * Shows one chargeback request and, depending on the status text passed in the launch intent, lets
 * the user edit the reason and resubmit it or revoke the request. onCreate reads orderId and
 * status, updateButtons sets which rows and controls are visible and editable, and loadDetail
 * fetches the record that showDetail writes into the views. Submitting checks that the reason is
 * not empty, asks for confirmation and calls updateBackOrder with orderId and the reason. Revoking
 * asks for confirmation and calls cancelBackOrder with orderId. In both cases the reply is toasted
 * and the screen leaves through onToolbarBack.
 */
package com.zenlefen.car.acts.money.chargeback;

import android.os.Bundle;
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
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.ui.ToastHelper;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.ChargeBackDetail;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.PriceFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * 退单详情
 */
@ContentView(R.layout.activity_charge_back_detail)
public class ChargeBackDetailActivity extends BaseActivity {
    /**
     * Hidden by updateButtons in the default status branch and shown in the other two.
     */
    @InjectView(R.id.bottomLL)
    private LinearLayout bottomLayout;
    /**
     * Every branch in updateButtons hides this button.
     */
    @InjectView(R.id.chooseBtn)
    private TextView chooseButton;
    /**
     * Made visible only in the default status branch, while addTimeLayout is shown for every
     * status.
     */
    @InjectView(R.id.addFinishTimeLL)
    private LinearLayout addFinishTimeLayout;
    @InjectView(R.id.addTimeLL)
    private LinearLayout addTimeLayout;
    @InjectView(R.id.carOrder)
    private TextView orderNumberView;//订单编号
    @InjectView(R.id.carModel)
    private TextView carNameView;//车型
    @InjectView(R.id.priceTotal)
    private TextView totalPriceView;//总价
    @InjectView(R.id.deposit)
    private TextView depositView;//定金
    @InjectView(R.id.cashPrice)
    private TextView earnestView;//意向金
    @InjectView(R.id.logistics_remark)
    private TextView logisticsRemarkView;//物流理由
    @InjectView(R.id.risk_remark)
    private TextView riskRemarkView;//风控理由
    @InjectView(R.id.addTime)
    private TextView addTimeView;//退单申请时间（添加时间）
    @InjectView(R.id.addFinishTime)
    private TextView addFinishTimeView;//退单完成时间 (添加完成时间)
    @InjectView(R.id.remark)
    private EditText remarkInput;//退单理由
    private ApiService apiService;//http请求接口
    /**
     * Falls back to 0 when the intent has no "orderId"; it is used for the detail fetch, the edit
     * form and the revoke call.
     */
    private int orderId;//订单编号
    /**
     * Matched by exact string in updateButtons, so any text other than the two listed cases takes
     * the default branch.
     */
    private String statusText;//状态
    private String backRemark;//退单理由

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.chargeback_detail);
        apiService = httpHelper.create(ApiService.class);
        orderId = getIntent().getIntExtra("orderId", 0);
        statusText = getIntent().getStringExtra("status");
        // Runs before loadDetail, so visibility and editability are set before the asynchronous
        // fetch fills in the data.
        updateButtons();
        loadDetail();
    }

    private void updateButtons() {
        addTimeLayout.setVisibility(View.VISIBLE);
        // A switch on a String needs statusText to be non-null; a launch without a "status" extra
        // throws NullPointerException here.
        switch (statusText) {
            // Only this branch adds the toolbar submit text and leaves the reason editable, in
            // black text.
            case "退单物管未通过":
                chooseButton.setVisibility(View.GONE);
                toolbar.setRightText(R.string.commit);
                remarkInput.setTextColor(getResources().getColor(R.color.black));
                break;
            // The reason is locked and its hint cleared, but the bottom layout stays visible.
            case "退单已申请":
                chooseButton.setVisibility(View.GONE);
                remarkInput.setEnabled(false);
                remarkInput.setHint("");
                break;
            // Any other status is treated as finished: the finish time row is shown, the bottom
            // layout is hidden and the reason is locked.
            default:
                addFinishTimeLayout.setVisibility(View.VISIBLE);
                chooseButton.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                remarkInput.setEnabled(false);
                remarkInput.setHint("");
                break;
        }
    }

    /**
     * 提交退单
     */
    @OnClick(R.id.toolbar_tv_right)
    private void onSubmitClick(View v) {
        // Reads the possibly edited reason into the field that buildParams sends.
        backRemark = TextBinder.getText(remarkInput);
        if (TextUtils.isEmpty(backRemark)) {
            ToastHelper.show(this, "请填写退单理由再提交");
            return;
        }
        // The edit is sent only after the user confirms.
        new MaterialDialog.Builder(this)
                .content("确定修改退单申请？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        submitEdit();
                    }
                })
                .show();
    }

    /**
     * 点击撤销退单
     */
    @OnClick(R.id.revokeBtn)
    private void onRevokeClick(View v) {
        // The request is revoked only after the user confirms.
        new MaterialDialog.Builder(this)
                .content("确定撤销退单？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        revokeRefund();
                    }
                })
                .show();
    }

    /**
     * 获取退单详情
     */
    private void loadDetail() {
        // Unlike submitEdit and revokeRefund, no loading view is set, so the screen stays usable
        // while the detail loads.
        addSubscription(ObservableRequest.Builder.create(apiService.getChargeBackDetail(LoginPrefs.getStoredToken(activity), orderId))
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object o) {
                        // The cast assumes the reply wraps a ChargeBackDetail.
                        onDetailLoaded((BaseEntity<ChargeBackDetail>) o);
                    }

                    public void onDetailLoaded(BaseEntity<ChargeBackDetail> response) {
                        //给订单赋值
                        showDetail(response.getData());
                    }
                })
                .subscribe());
    }

    /**
     * 提交编辑
     */
    private void submitEdit() {
        // Sends the token plus the form from buildParams, which holds orderId and the reason
        // checked in onSubmitClick.
        addSubscription(ObservableRequest.Builder.create(apiService.updateBackOrder(LoginPrefs.getStoredToken(activity), buildParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object o) {
                        showResultAndGoBack((BaseEntity<String>) o);
                    }

                    public void showResultAndGoBack(BaseEntity<String> response) {
                        ToastHelper.show(activity, response.getData());
                        // Leaves through onToolbarBack, which this class does not override, rather
                        // than calling finish() itself.
                        onToolbarBack();
                    }
                })
                .subscribe());
    }

    /**
     * 撤销退单
     */
    private void revokeRefund() {
        // Revoking needs only orderId; the reason is not sent.
        addSubscription(ObservableRequest.Builder.create(apiService.cancelBackOrder(LoginPrefs.getStoredToken(activity), orderId))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object o) {
                        showResultAndGoBack((BaseEntity<String>) o);
                    }

                    public void showResultAndGoBack(BaseEntity<String> response) {
                        ToastHelper.show(activity, response.getData());
                        onToolbarBack();
                    }
                })
                .subscribe());
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // orderId is an int here, so it is never null; a launch without the extra sends "0".
        params.put("orderId", String.valueOf(orderId));
        params.put("backRemark", backRemark);
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    public void showDetail(ChargeBackDetail detail) {
        // Fills every view from the fetched record; the reasons and remarks are passed through
        // with no null checks.
        TextBinder.setText(orderNumberView,detail.getOrderNumber());
        TextBinder.setText(carNameView, detail.getCarName());
        // Null amounts and null times are skipped, leaving those views with their layout text.
        if (detail.getTotalPrice() != null) {
            TextBinder.setText(totalPriceView, PriceFormatter.formatMoney(detail.getTotalPrice().toString()) + "元");
        }
        if (detail.getEarnest() != null) {
            TextBinder.setText(earnestView, PriceFormatter.formatMoney(detail.getEarnest().toString()) + "元");
        }
        if (detail.getDeposit() != null) {
            TextBinder.setText(depositView, PriceFormatter.formatMoney(detail.getDeposit().toString()) + "元");
        }
        TextBinder.setText(logisticsRemarkView, detail.getMaterialManagementReviewRemark());
        TextBinder.setText(riskRemarkView, detail.getRiskManagementReviewRemark());
        // Loads the stored reason into the input, so an edit starts from the saved text, and a
        // submit with no change resends it.
        TextBinder.setText(remarkInput, detail.getBackRemark());
        // Times are formatted with DateUtils.formatDateTime only when the record has them.
        if (detail.getBackTime() != null) {
            TextBinder.setText(addTimeView, DateUtils.formatDateTime(detail.getBackTime()));
        }
        if (detail.getBackSuccessTime() != null) {
            TextBinder.setText(addFinishTimeView, DateUtils.formatDateTime(detail.getBackSuccessTime()));
        }
    }
}
