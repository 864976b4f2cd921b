/*
 * First step of the password reset: the user enters a phone number, asks for a code, and then
 * enters that code. Sending the code starts a 60-second countdown tied to the send view. "Next"
 * asks the server to verify the phone and code, and on success opens ForgotPassword2Activity for
 * result with request code 661, passing both values. When that screen returns 771, this one
 * finishes with 771 as well. Both requests get their signed parameters from buildParams, where a
 * flag adds the code field.
 */
package com.zenlefen.car.acts.forgot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.device.DeviceUtils;
import com.raltedor.utils.ui.ToastHelper;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.CodeButtonWatcher;
import com.zenlefen.car.business.CodeCountDownTimer;
import com.zenlefen.car.business.DialUtils;
import com.zenlefen.car.business.InputValidator;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.utils.QueryStringBuilder;
import com.zenlefen.car.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_forgot_password)
public class ForgotPasswordActivity extends BaseActivity {
    /**
     * The total and the tick interval give 60 one-second ticks.
     */
    private static final int COUNTDOWN_TOTAL_MS = 60 * 1000;
    private static final int COUNTDOWN_INTERVAL_MS = 1000;

    private @InjectView(R.id.topRL) RelativeLayout topLayout;// 标题布局
    private @InjectView(R.id.title) TextView titleView;// 标题
    private @InjectView(R.id.forgot_phone)
    EditText phoneEdit;// 电话号码
    private @InjectView(R.id.forgot_code) EditText codeEdit;// 验证码
    private @InjectView(R.id.sendCode) TextView sendCodeView;// 发送验证码
    private @InjectView(R.id.nextBtn) Button nextButton;// 下一步按钮

    private ApiService accountApi;
    private String phone;
    private String code;
    /**
     * The timer is given the send view and the phone field, so the countdown is bound to those two
     * views.
     */
    private CodeCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTopLayout();
        TextBinder.setText(titleView, getString(R.string.login_findout));

        accountApi = httpHelper.create(ApiService.class);
        // A single timer is created here, so each valid send click restarts this same instance.
        countDownTimer = new CodeCountDownTimer(COUNTDOWN_TOTAL_MS, COUNTDOWN_INTERVAL_MS, sendCodeView, phoneEdit);
        phoneEdit.addTextChangedListener(createTextWatcher());
        codeEdit.addTextChangedListener(createTextWatcher());
    }

    /**
     * 设置顶部标题布局
     */
    private void setupTopLayout() {
        ScreenUtils.setStatusBarColor(this, 0);
        int statusHeight = ScreenUtils.getStatusBarHeight();
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topParams.setMargins(0, statusHeight + 30, 0, 0);
        topLayout.setLayoutParams(topParams);
    }

    /**
     * 创建输入框TextWatcher
     */
    private CodeButtonWatcher createTextWatcher() {
        // Here the watcher gets the phone field, the code field, the next button and the send
        // view, a different argument set from the reset screen's.
        return new CodeButtonWatcher(this, phoneEdit, codeEdit, nextButton, sendCodeView);
    }

    /**
     * 返回按钮
     */
    @OnClick(R.id.back)
    private void onBackClick(View view) {
        onToolbarBack();
    }

    /**
     * 客服电话
     */
    @OnClick(R.id.service_call)
    private void onServiceCallClick(View view) {
        DialUtils.dial(this, getString(R.string.service_call));
    }

    /**
     * 发送验证码
     */
    @OnClick(R.id.sendCode)
    private void onSendCodeClick(View v) {
        // `phone` is read again on every click so that buildParams, which reads the field, uses
        // the current text.
        phone = TextBinder.getText(phoneEdit);
        // The countdown starts as soon as the request is issued, without waiting for its response;
        // an invalid number clears the phone field instead.
        if (InputValidator.validatePhone(this, phone)) {
            // 请求发送验证码
            requestSendCode();
            // 启动定时器
            countDownTimer.start();
        } else {
            phoneEdit.setText("");
        }
    }

    /**
     * 下一步
     */
    @OnClick(R.id.nextBtn)
    private void onNextClick(View view) {
        phone = TextBinder.getText(phoneEdit);
        code = TextBinder.getText(codeEdit);

        // Because && short-circuits, the code is validated only after the phone passes.
        if (InputValidator.validatePhone(this, phone)
                && InputValidator.validateCode(this, code)) {
            // 请求验证验证码
            requestVerifyCode();
        }
    }

    /**
     * 请求发送验证码
     */
    private void requestSendCode() {
        // The send request shows the loading view, and its only success action is to toast the
        // server message.
        addSubscription(
                ObservableRequest.Builder.create(accountApi.sendPasswordCode(buildParams(false)))
                        .setLoadingView(this)
                        .setCallback(new BaseSubscriber() {
                            @Override
                            public void onSuccessResult(Object o) {
                                showResult((BaseEntity<String>) o);
                            }

                            public void showResult(BaseEntity<String> entity) {
                                ToastHelper.show(ForgotPasswordActivity.this.activity, entity.getData());
                            }
                        }).subscribe());
    }

    /**
     * 请求验证验证码
     */
    private void requestVerifyCode() {
        // Unlike the send request, verification sets no loading view.
        addSubscription(
                ObservableRequest.Builder.create(accountApi.verifyPasswordPhone(buildParams(true)))
                        .setCallback(new BaseSubscriber() {
                            @Override
                            public void onSuccessResult(Object o) {
                                openResetScreen((BaseEntity<String>) o);
                            }

                            public void openResetScreen(BaseEntity<String> entity) {
                                // The extra keys match what ForgotPassword2Activity reads, and
                                // request code 661 is the one onActivityResult checks.
                                com.raltedor.utils.router.ActivityRouter.from(ForgotPasswordActivity.this.activity)
                                        .to(ForgotPassword2Activity.class)
                                        .putExtra("phone", ForgotPasswordActivity.this.phone)
                                        .putExtra("code", ForgotPasswordActivity.this.code)
                                        .forResult(true)
                                        .requestCode(661)
                                        .start();
                            }
                        }).subscribe());
    }

    /**
     * 构建验证码请求参数
     *
     * @param hasCode - 是否包含验证码参数
     */
    private Map<String, String> buildParams(boolean hasCode) {
        // With hasCode false (send) the map has phone, deviceNumber and timeStamp; with true
        // (verify) identifyingCode is added, giving four fields before "sign".
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("deviceNumber", DeviceUtils.getDeviceModelInfo());
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        if (hasCode) {
            params.put("identifyingCode", code);
        }
        // The signature uses the same scheme as the reset screen: the query string of the unsigned
        // fields plus a fixed suffix, digested twice.
        String queryString = com.raltedor.utils.digest.TextDigest.digest(QueryStringBuilder.toQueryString(params) + "SIGN_SALT_PLACEHOLDER");
        String sign = null;
        try {
            sign = com.raltedor.utils.digest.SignDigest.digest(queryString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A digest failure leaves `sign` null, and that null is still sent.
        params.put("sign", sign);

        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 661 and 771 closes this screen; any other result, such as the next screen
        // being backed out of, leaves it open for another try.
        if (requestCode == 661 && resultCode == 771) {
            com.raltedor.utils.router.ActivityRouter.from(activity)
                    .finish(true)
                    .setResult(771)
                    .start();
        }
    }
}
