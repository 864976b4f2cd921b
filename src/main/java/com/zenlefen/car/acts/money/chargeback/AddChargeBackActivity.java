/*
 * Lets the user pick an order, check its amounts and send a chargeback request with a typed
 * reason. Tapping the order row opens ChargeBackItemActivity for a result, and onActivityResult
 * passes the returned entity to showChargeBack, which fills the views and sets orderId. The
 * toolbar's right text acts as the submit button: it checks that an order and a reason are
 * present, asks for confirmation, then calls addBackOrder with both values. On success the server
 * message is toasted and the screen closes; leaving any other way first asks whether to drop the
 * input.
 */
package com.zenlefen.car.acts.money.chargeback;

import android.content.Intent;
import android.os.Bundle;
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
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.ui.ToastHelper;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.item.ChargeBackItemActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.ChargeBackEntity;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.PriceFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建退单
 */
@ContentView(R.layout.activity_add_chargeback)
public class AddChargeBackActivity extends BaseActivity {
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
    @InjectView(R.id.remark)
    private EditText remarkInput;//退单理由

    private ApiService apiService;//http请求接口
    private ChargeBackEntity chargeBack;//订单
    /**
     * Stays null until an order is picked, and onSubmitClick uses that null to block submission.
     */
    private Integer orderId;//订单编号
    /**
     * Captured when submit is tapped and read later by buildParams, so the value sent is the one
     * that passed validation.
     */
    private String backRemark;//退单理由

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.advance_chargeback);
        // The right-hand toolbar text becomes the submit control, wired by
        // @OnClick(R.id.toolbar_tv_right) on onSubmitClick.
        toolbar.setRightText(R.string.commit);
        // Must exist before any request; submitChargeBack uses it.
        apiService = httpHelper.create(ApiService.class);
    }

    @Override
    protected void onToolbarBack() {
        // Toolbar back and the system back key share confirmExit, so typed input is never dropped
        // without a prompt.
        confirmExit();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        new MaterialDialog.Builder(this)
                .content("退出编辑将会丢失您当前输入的内容，是否退出？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    // Only the positive button closes the screen; cancel leaves it open with the
                    // input intact.
                    if (action == DialogAction.POSITIVE) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * 提交退单
     */
    @OnClick(R.id.toolbar_tv_right)
    private void onSubmitClick(View v) {
        backRemark = TextBinder.getText(remarkInput);
        // The order is checked before the reason, so with neither filled in only the order prompt
        // is shown.
        if (orderId == null) {
            ToastHelper.show(this, "请先选择订单号");
            return;
        }
        if (TextUtils.isEmpty(backRemark)) {
            ToastHelper.show(this, "退单理由不能为空");
            return;
        }
        // A second confirmation; nothing is sent until the user presses OK.
        new MaterialDialog.Builder(this)
                .content("确定申请退单？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        submitChargeBack();
                    }
                })
                .show();
    }

    /**
     * 选择订单
     */
    @OnClick(R.id.rb_order)
    private void onSelectOrderClick(View v) {
        // Opens the order picker for a result with request code 661, which onActivityResult
        // checks.
        com.raltedor.utils.router.ActivityRouter.from(this)
                .to(ChargeBackItemActivity.class)
                .forResult(true)
                .requestCode(661)
                .start();
    }

    private void showChargeBack() {
        // Taking the id from the picked entity is what lets a later submit pass the null check.
        orderId = chargeBack.getId();
        TextBinder.setText(orderNumberView, chargeBack.getOrderNumber());
        TextBinder.setText(carNameView, chargeBack.getCarName());
        // When an amount is null the view is not touched and keeps whatever text it had before,
        // such as the amount from an order picked earlier.
        if (chargeBack.getTotalPrice() != null) {
            TextBinder.setText(totalPriceView, PriceFormatter.formatMoney(chargeBack.getTotalPrice().toString()) + "元");
        }
        if (chargeBack.getDeposit() != null) {
            TextBinder.setText(depositView, PriceFormatter.formatMoney(chargeBack.getDeposit().toString()) + "元");
        }
        if (chargeBack.getEarnest() != null) {
            TextBinder.setText(earnestView, PriceFormatter.formatMoney(chargeBack.getEarnest().toString()) + "元");
        }
    }

    /**
     * 提交退单申请
     */
    private void submitChargeBack() {
        // Sends the stored login token with the form, shows a loading view while the call runs,
        // and registers the subscription through addSubscription.
        addSubscription(ObservableRequest.Builder.create(apiService.addBackOrder(LoginPrefs.getStoredToken(activity), buildParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object o) {
                        // The cast assumes the reply is a BaseEntity whose data is a message
                        // string.
                        showResultAndClose((BaseEntity<String>) o);
                    }

                    public void showResultAndClose(BaseEntity<String> response) {
                        ToastHelper.show(activity, response.getData());
                        // Calls finish() directly, so a successful submit closes without the exit
                        // prompt.
                        finish();
                    }
                })
                .subscribe());
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // orderId is non-null here because submitChargeBack runs only after onSubmitClick's
        // checks.
        params.put("orderId", String.valueOf(orderId));
        params.put("backRemark", backRemark);
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to request 661 that comes back with result code 771 is read; any other
        // result leaves the form unchanged.
        if (requestCode == 661
                && resultCode == 771) {
            chargeBack = (ChargeBackEntity) data.getSerializableExtra("entity");
            showChargeBack();
        }
    }
}
