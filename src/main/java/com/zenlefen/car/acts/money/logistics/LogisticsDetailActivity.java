/*
 * Shows a logistics record fetched by the id in the launching intent and lets the user approve or
 * reject it with a remark. The decision is sent from the toolbar's right-hand text. onCreate uses
 * the status extra to decide two things: it hides the audit-time row unless the status is
 * CONFIRM_APPROVED, and it locks the form read-only unless the status is SUMMITTED. It then loads
 * the detail and makes the two checkboxes exclude each other. A confirm click is checked for a
 * choice and a rejection remark, then confirmed in a dialog. submitConfirm posts id, isPass and
 * comment, shows the returned message, and calls onToolbarBack.
 */
package com.zenlefen.car.acts.money.logistics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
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
import com.zenlefen.car.model.LogisticsDetail;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.PriceFormatter;
import com.zenlefen.car.utils.status.LogisticsInfoStatusEnum;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_logistics_detail)
public class LogisticsDetailActivity extends BaseActivity {

    @InjectView(R.id.supplierName)
    private TextView supplierNameView;//供应商名称
    @InjectView(R.id.basicFee)
    private TextView basicFeeView;//运费标准
    @InjectView(R.id.mileage)
    private TextView mileageView;//路程
    @InjectView(R.id.estimeatedDays)
    private TextView estimatedDaysView;//预估天数
    @InjectView(R.id.supplierPerson)
    private TextView supplierPersonView;//当地联系人
    @InjectView(R.id.logisticsCompany)
    private TextView logisticsCompanyView;//物流公司
    @InjectView(R.id.driverInfo)
    private TextView driverInfoView;//司机信息
    @InjectView(R.id.destination)
    private TextView destinationView;//收货地（行驶轨迹）
    @InjectView(R.id.estimatedInspectTime)
    private TextView estimatedInspectTimeView;//预估验车时间
    @InjectView(R.id.supplierAddress)
    private TextView supplierAddressView;//供应商地址
    @InjectView(R.id.logisticsFee)
    private TextView logisticsFeeView;//物流费
    @InjectView(R.id.supplierPhone)
    private TextView supplierPhoneView;//供应商电话
    @InjectView(R.id.agree)
    private CheckBox agreeBox;//是否同意
    @InjectView(R.id.disagree)
    private CheckBox disagreeBox;//是否不同意
    @InjectView(R.id.remark)
    private EditText remarkInput;//备注
    @InjectView(R.id.addTime)
    private TextView addTimeView;//录入时间
    @InjectView(R.id.auditTime)
    private TextView auditTimeView;//审核时间
    @InjectView(R.id.auditTimeLL)
    private LinearLayout auditTimeLayout;

    private ApiService api;
    /**
     * Defaults to 0 when the intent has no "logisticsId" extra. The same value is used both to
     * load the detail and to submit the decision.
     */
    private int logisticsId;
    /**
     * Defaults to -1 when the extra is missing. It decides whether the audit row is shown and
     * whether the form can be edited.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.logistics_info);
        toolbar.setRightText(R.string.commit);
        api = httpHelper.create(ApiService.class);
        logisticsId = getIntent().getIntExtra("logisticsId", 0);
        status = getIntent().getIntExtra("status", -1);
        // Once hidden here, the audit row is never shown again. showDetail can only hide it as
        // well.
        if (status != LogisticsInfoStatusEnum.CONFIRM_APPROVED.getValue()) {
            //非已同意状态不显示审核时间
            auditTimeLayout.setVisibility(View.GONE);
        }
        //非待审核状态时
        if (status != LogisticsInfoStatusEnum.SUMMITTED.getValue()) {
            // showReviewState runs before bindCheckListeners, so the checkbox states it sets fire
            // no listener.
            showReviewState();
        }
        loadDetail();
        bindCheckListeners();
    }

    private void bindCheckListeners() {
        agreeBox.setOnCheckedChangeListener((button, isChecked) -> {
            // Each listener only unchecks the other box. For example, with agree checked, tapping
            // disagree unchecks agree; agree's listener then sees agree unchecked and does
            // nothing. Both boxes can still end up unchecked, which onConfirmClick rejects.
            if (agreeBox.isChecked() && disagreeBox.isChecked()) {
                disagreeBox.setChecked(false);
            }
        });
        disagreeBox.setOnCheckedChangeListener((button, isChecked) -> {
            if (disagreeBox.isChecked() && agreeBox.isChecked()) {
                agreeBox.setChecked(false);
            }
        });
    }

    /**
     * 显示审核状态
     */
    private void showReviewState() {
        // Any status other than approved or failed leaves both boxes unchecked, but they are still
        // disabled below.
        if (status == LogisticsInfoStatusEnum.CONFIRM_APPROVED.getValue()) {
            agreeBox.setChecked(true);
        } else if (status == LogisticsInfoStatusEnum.CONFIRM_FAILED.getValue()) {
            disagreeBox.setChecked(true);
        }
        agreeBox.setEnabled(false);
        disagreeBox.setEnabled(false);
        remarkInput.setHint("");
        remarkInput.setEnabled(false);
        // Hides the right toolbar text that onConfirmClick is bound to, so a reviewed record
        // offers no submit.
        toolbar.setRightTextVisible(false);
    }

    @OnClick(R.id.toolbar_tv_right)
    private void onConfirmClick(View view) {
        if (!agreeBox.isChecked() && !disagreeBox.isChecked()) {
            ToastHelper.show(this, "请选择确认信息是否通过");
            return;
        }

        // A remark is required only when rejecting. An approval may be sent with an empty comment.
        if (disagreeBox.isChecked() && TextUtils.isEmpty(TextBinder.getText(remarkInput))) {
            ToastHelper.show(this, "请填写不通过的备注");
            return;
        }

        new MaterialDialog.Builder(this)
                .content("确定物流信息？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((d, which) -> {
                    // Only the positive button submits. Cancel and other dismissals send nothing.
                    if (which == DialogAction.POSITIVE) {
                        submitConfirm();
                    }
                }).show();
    }

    private void loadDetail() {
        String token = LoginPrefs.getStoredToken(activity);

        addSubscription(ObservableRequest.Builder.create(api.getLogisticsDetail(token, logisticsId))
                .setCallback(new BaseSubscriber() {

                    @Override
                    public void onSuccessResult(Object data) {
                        onDetailLoaded((BaseEntity<LogisticsDetail>) data);
                    }

                    private void onDetailLoaded(BaseEntity<LogisticsDetail> dataEntity) {
                        LogisticsDetail logisticsDetail = dataEntity.getData();
                        showDetail(logisticsDetail);
                    }
                })
                .subscribe());
    }

    /**
     * Only the fees and the two dates are null-checked. If they are null their views keep their
     * existing text. The record's comment goes into the remark input, so in the editable state it
     * is sent back unchanged unless the user edits it.
     */
    public void showDetail(LogisticsDetail logisticsDetail) {
        TextBinder.setText(supplierNameView, logisticsDetail.getSupplierName());
        if (logisticsDetail.getBasicFee() != null) {
            TextBinder.setText(basicFeeView, PriceFormatter.formatMoney(logisticsDetail.getBasicFee().toString()));
        }
        TextBinder.setText(mileageView, logisticsDetail.getMileage());
        TextBinder.setText(estimatedDaysView, logisticsDetail.getEstimeatedDays());
        TextBinder.setText(supplierPersonView, logisticsDetail.getSupplierPerson());
        TextBinder.setText(logisticsCompanyView, logisticsDetail.getLogisticsCompanyName());
        TextBinder.setText(driverInfoView, logisticsDetail.getDriverInfo());
        TextBinder.setText(destinationView, logisticsDetail.getDestination());
        TextBinder.setText(estimatedInspectTimeView, logisticsDetail.getEstimatedInspectTime());
        TextBinder.setText(supplierAddressView, logisticsDetail.getSupplierAddress());
        if (logisticsDetail.getLogisticsFee() != null) {
            TextBinder.setText(logisticsFeeView, PriceFormatter.formatMoney(logisticsDetail.getLogisticsFee().toString()));
        }
        TextBinder.setText(supplierPhoneView, logisticsDetail.getSupplierPhone());
        TextBinder.setText(remarkInput, logisticsDetail.getComment());
        if (logisticsDetail.getAddTime() != null) {
            TextBinder.setText(addTimeView, DateUtils.formatDateTime(logisticsDetail.getAddTime()));
        }
        if (logisticsDetail.getConfirmDate() != null) {
            TextBinder.setText(auditTimeView, DateUtils.formatDateTime(logisticsDetail.getConfirmDate()));
        } else {
            // If there is no confirm date, the audit row is hidden even when the status is
            // approved.
            auditTimeLayout.setVisibility(View.GONE);
        }

    }

    private void submitConfirm() {
        String token = LoginPrefs.getStoredToken(activity);
        Map<String, String> params = buildConfirmParams();

        addSubscription(ObservableRequest.Builder.create(api.confirmLogistics(token, params))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber() {

                    @Override
                    public void onSuccessResult(Object data) {
                        onConfirmSuccess((BaseEntity<String>) data);
                    }

                    private void onConfirmSuccess(BaseEntity<String> resultEntity) {
                        ToastHelper.show(LogisticsDetailActivity.this.activity, resultEntity.getData());
                        // The screen is left only after a success result, once the server's data
                        // string has been shown as a toast.
                        LogisticsDetailActivity.this.onToolbarBack();
                    }
                })
                .subscribe());
    }

    private Map<String, String> buildConfirmParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(logisticsId));
        // onConfirmClick only submits when at least one box is checked, and the listeners clear
        // the other box. So "false" here means disagree was chosen: agree checked gives "true",
        // disagree checked gives "false".
        params.put("isPass", Boolean.toString(agreeBox.isChecked()));
        // Sent as typed, which can be empty for an approval.
        params.put("comment", TextBinder.getText(remarkInput));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

}
