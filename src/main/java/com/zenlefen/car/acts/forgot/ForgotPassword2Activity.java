/*
 * Second step of the password reset: it takes the phone number and code passed in by the first
 * step, shows the phone, and collects the new password twice. On submit it validates all four
 * values and posts a signed reset request. On success it shows the server's message and finishes
 * with result 771, which ForgotPasswordActivity waits for so it can close as well. `phone` and
 * `code` are set once in onCreate, while `password` is set on each submit before the request
 * parameters are built.
 */
package com.zenlefen.car.acts.forgot;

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
import com.zenlefen.car.business.DialUtils;
import com.zenlefen.car.business.InputValidator;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.utils.QueryStringBuilder;
import com.zenlefen.car.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_forgot_password2)
public class ForgotPassword2Activity extends BaseActivity {

    private @InjectView(R.id.topRL) RelativeLayout topLayout;// 标题布局
    private @InjectView(R.id.title) TextView titleView;// 标题
    private @InjectView(R.id.forgot_phone)
    EditText phoneEdit;// 电话号码
    private @InjectView(R.id.forgot_pwd) EditText pwdEdit;// 密码
    private @InjectView(R.id.forgot_agpwd) EditText confirmPwdEdit;// 确认密码
    private @InjectView(R.id.forgotBtn) Button submitButton;// 提交按钮

    private ApiService accountApi;
    private String phone;
    private String code;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTopLayout();
        TextBinder.setText(titleView, getString(R.string.login_findout));

        accountApi = httpHelper.create(ApiService.class);
        // Extras are written by ForgotPasswordActivity under the same "phone" and "code" keys; if
        // either is absent the field is null and is later passed to the validator as null.
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");

        TextBinder.setText(phoneEdit, phone);
        // Each field gets its own CodeButtonWatcher, built over the same three fields and the
        // submit button, so an edit in any of them reaches a watcher.
        phoneEdit.addTextChangedListener(createTextWatcher());
        pwdEdit.addTextChangedListener(createTextWatcher());
        confirmPwdEdit.addTextChangedListener(createTextWatcher());
    }

    /**
     * 设置顶部标题布局
     */
    private void setupTopLayout() {
        ScreenUtils.setStatusBarColor(this, 0);
        int statusHeight = ScreenUtils.getStatusBarHeight();
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is the status bar height plus 30 pixels, since setMargins takes pixels; a
        // 72 px status bar gives a margin of 102 px.
        topParams.setMargins(0, statusHeight + 30, 0, 0);
        topLayout.setLayoutParams(topParams);
    }

    /**
     * 创建输入框TextWatcher
     */
    private CodeButtonWatcher createTextWatcher() {
        return new CodeButtonWatcher(this, phoneEdit, pwdEdit, confirmPwdEdit, submitButton);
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
     * 提交修改
     */
    @OnClick(R.id.forgotBtn)
    private void onSubmitClick(View view) {
        // `password` must be stored here before submitReset runs, because buildResetParams reads
        // the field rather than a parameter.
        password = TextBinder.getText(pwdEdit);
        String agPwd = TextBinder.getText(confirmPwdEdit);

        // The phone and code from the extras are checked along with both typed passwords; the
        // request is sent only when the validator returns true.
        if (InputValidator.validateResetPassword(this, phone, code, password, agPwd)) {
            // 请求修改密码
            submitReset();
        }
    }

    /**
     * 请求修改密码
     */
    private void submitReset() {
        // The request is registered through addSubscription and shows this activity's loading view
        // while it runs.
        addSubscription(
                ObservableRequest.Builder.create(accountApi.forgotPassword(buildResetParams()))
                        .setLoadingView(this)
                        .setCallback(new BaseSubscriber() {
                            @Override
                            public void onSuccessResult(Object o) {
                                // The success payload is cast unchecked to BaseEntity<String>; any
                                // other payload type throws ClassCastException here.
                                showResultAndFinish((BaseEntity<String>) o);
                            }

                            public void showResultAndFinish(BaseEntity<String> entity) {
                                ToastHelper.show(ForgotPassword2Activity.this.activity, entity.getData());
                                // Finishing with result 771 lets ForgotPasswordActivity, which
                                // started this screen with request code 661, close itself too.
                                com.raltedor.utils.router.ActivityRouter.from(ForgotPassword2Activity.this.activity)
                                        .finish(true)
                                        .setResult(771)
                                        .start();
                            }
                        }).subscribe());
    }

    /**
     * 构建重置密码参数
     */
    private Map<String, String> buildResetParams() {
        // The map holds five fields before signing: phone, password, identifyingCode, deviceNumber
        // and timeStamp.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("identifyingCode", code);
        params.put("deviceNumber", DeviceUtils.getDeviceModelInfo());
        // The timestamp is in milliseconds at build time, so each submit produces a different
        // signature.
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        // The signature covers only the fields already in the map, which is why "sign" is added
        // afterwards; their query string plus a fixed suffix is passed through TextDigest and then
        // SignDigest.
        String queryString = com.raltedor.utils.digest.TextDigest.digest(QueryStringBuilder.toQueryString(params) + "SIGN_SALT_PLACEHOLDER");
        String sign = null;
        try {
            sign = com.raltedor.utils.digest.SignDigest.digest(queryString);
        } catch (Exception e) {
            // If SignDigest throws, the stack trace is printed and `sign` stays null, and that
            // null is still put into the map.
            e.printStackTrace();
        }
        params.put("sign", sign);

        // The request is sent with whatever map ParamsUtils.build returns, not the raw map.
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }
}
