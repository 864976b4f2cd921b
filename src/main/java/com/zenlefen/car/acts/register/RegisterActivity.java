/*
 * First registration step: the user enters a phone number, requests a verification code, and types
 * it in. Sending validates the phone, issues a signed request and starts a 60-second countdown on
 * the send view. Next validates phone and code, asks the server to verify them, and on success
 * opens Register2Activity for result with request code 661, passing both values. When that screen
 * returns 771 this activity finishes with 771 as well, so both steps close together. The phone and
 * identifyingCode fields are set by the click handlers and read by the parameter builders.
 */
package com.zenlefen.car.acts.register;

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
import com.zenlefen.car.utils.ScreenUtils;
import com.zenlefen.car.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_forgot_password)
public class RegisterActivity extends BaseActivity {
    /**
     * 60000 ms in total at one tick per 1000 ms, so the countdown runs for 60 ticks.
     */
    private static final int COUNTDOWN_MILLIS = 60 * 1000;
    private static final int COUNTDOWN_INTERVAL = 1000;

    @InjectView(R.id.topRL)
    private RelativeLayout topLayout;
    @InjectView(R.id.title)
    private TextView titleView;
    @InjectView(R.id.forgot_phone)
    private EditText phoneEdit;
    @InjectView(R.id.forgot_code)
    private EditText codeEdit;
    @InjectView(R.id.sendCode)
    private TextView sendCodeView;
    @InjectView(R.id.nextBtn)
    private Button nextButton;

    private ApiService api;

    private String phone;

    /**
     * Built once in onCreate, bound to the send-code view and the phone field.
     */
    private CodeCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTopLayout();

        TextBinder.setText(titleView, getString(R.string.register));

        api = httpHelper.create(ApiService.class);

        countDownTimer = new CodeCountDownTimer(COUNTDOWN_MILLIS, COUNTDOWN_INTERVAL,sendCodeView,phoneEdit);

        // Each field gets its own CodeButtonWatcher over both fields, the next button and the
        // send-code view.
        phoneEdit.addTextChangedListener(createWatcher());
        codeEdit.addTextChangedListener(createWatcher());
    }

    /**
     * 配置title相关
     */
    private void initTopLayout(){
        ScreenUtils.setStatusBarColor(this, 0);
        int statusBarHeight = ScreenUtils.getStatusBarHeight();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, statusBarHeight + 30, 0, 0);
        topLayout.setLayoutParams(layoutParams);
    }

    private CodeButtonWatcher createWatcher() {
        return new CodeButtonWatcher(this, phoneEdit, codeEdit, nextButton, sendCodeView);
    }

    @OnClick(R.id.toolbar_back)
    private void onBackClick(View v) {
        onToolbarBack();
    }

    @OnClick(R.id.toolbar_call)
    private void onServiceCallClick(View v) {
        DialUtils.showServiceDialog(this, getString(R.string.service_call));
    }

    @OnClick(R.id.sendCode)
    private void onSendCodeClick(View v) {
        // phone must be set before requestSendCode, because buildSendCodeParams reads the field.
        phone = TextBinder.getText(phoneEdit);
        if(InputValidator.validatePhone(this, phone)){
            requestSendCode();
            // The countdown starts as soon as the request is issued, not when it succeeds.
            countDownTimer.start();
        }else{
            // An invalid number clears the phone field instead of sending.
            phoneEdit.setText("");
        }
    }

    @OnClick(R.id.nextBtn)
    private void onNextClick(View view) {
        phone = TextBinder.getText(phoneEdit);
        // Both fields are read again here because the phone may have changed since the code was
        // sent; verification and the next screen use these values.
        identifyingCode = TextBinder.getText(codeEdit);
        if(InputValidator.validatePhone(this, phone) && InputValidator.validateCode(this, identifyingCode)) {
            verifyAndGoRegister();
        }
    }

    /**
     * 发送验证码
     */
    private void requestSendCode() {
        // A loading view covers the request, and on success the server's data text is shown as a
        // toast.
        addSubscription(ObservableRequest.Builder.create(api.sendRegisterCode(buildSendCodeParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {

                    @Override
                    public void onSuccessResult(final BaseEntity<String> body) {
                        showResult(body);
                    }

                    public void showResult(final BaseEntity<String> body) {
                        ToastHelper.show(activity, body.getData());
                    }
                })
                .subscribe());
    }

    /**
     * On successful verification, opens Register2Activity for result with request code 661; the
     * response body itself is not read.
     */
    private void verifyAndGoRegister() {

        addSubscription(ObservableRequest.Builder.create(api.verifyRegisterPhone(buildVerifyParams()))
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {

                    @Override
                    public void onSuccessResult(final BaseEntity<String> body) {
                        openRegister2(body);
                    }

                    public void openRegister2(final BaseEntity<String> body) {
                        com.raltedor.utils.router.ActivityRouter.from(activity)
                                .to(Register2Activity.class)
                                .putExtra("phone", phone)
                                .putExtra("code", identifyingCode)
                                .forResult(true)
                                .requestCode(661)
                                .start();
                    }
                })
                .subscribe());
    }

    /**
     * Signs the phone, device model info and current time in milliseconds: their query string plus
     * a fixed key is digested by TextDigest, then by SignDigest, and the result is added as "sign"
     * afterwards. If SignDigest throws, sign stays null.
     */
    private Map<String, String> buildSendCodeParams() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("deviceNumber", DeviceUtils.getDeviceModelInfo());  //设备号
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));

        String sign = null;
        String query = SignUtils.toQueryString(params);
        String originSign = query + "YOUR_SIGN_KEY";
        String md5OriginSign = com.raltedor.utils.digest.TextDigest.digest(originSign);
        try {
            sign = com.raltedor.utils.digest.SignDigest.digest(md5OriginSign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("sign", sign);
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    /**
     * The code the user typed, set in onNextClick and read by buildVerifyParams and openRegister2.
     */
    private String identifyingCode;

    /**
     * Signed the same way as buildSendCodeParams, with identifyingCode added to the signed fields.
     */
    private Map<String, String> buildVerifyParams() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("identifyingCode", identifyingCode);
        params.put("deviceNumber", DeviceUtils.getDeviceModelInfo());
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));

        String sign = null;
        String query = SignUtils.toQueryString(params);
        String originSign = query + "YOUR_SIGN_KEY";
        String md5OriginSign = com.raltedor.utils.digest.TextDigest.digest(originSign);
        try {
            sign = com.raltedor.utils.digest.SignDigest.digest(md5OriginSign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("sign", sign);
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 661 matches the request code used in openRegister2, and 771 is the result
        // Register2Activity sets after registering; any other pair, such as the user backing out,
        // leaves this screen open.
        if (requestCode == 661 && resultCode == 771) {
            // Passes the same 771 result on to whatever started this screen.
            com.raltedor.utils.router.ActivityRouter.from(activity).finish(true).setResult(771).start();
        }
    }
}
