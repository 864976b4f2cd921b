/*
 * Second registration step: takes the phone number and verification code from the intent, collects
 * a real name and the password twice, and submits the registration. A register click first
 * requires the agreement checkbox, then validateRealNameAuth; only then does it look up the
 * phone's province and city. register() runs after that lookup whether it succeeds, returns no
 * usable result or fails. The register request is signed over all its fields, and on success the
 * activity finishes with result code 771, which RegisterActivity checks for.
 */
package com.zenlefen.car.acts.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.device.DeviceUtils;
import com.raltedor.utils.ui.ToastHelper;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.webview.WebViewActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.base.BaseApplication;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.DialUtils;
import com.zenlefen.car.business.InputValidator;
import com.zenlefen.car.business.SubmitButtonWatcher;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.PhoneAddress;
import com.zenlefen.car.utils.ScreenUtils;
import com.zenlefen.car.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册流程--完善信息页
 */
@ContentView(R.layout.activity_register)
public class Register2Activity extends BaseActivity {

    @InjectView(R.id.topRL)
    private RelativeLayout topLayout;
    @InjectView(R.id.title)
    private TextView titleView;
    @InjectView(R.id.true_name)
    private EditText trueNameEdit;
    @InjectView(R.id.pwd)
    private EditText pwdEdit;
    @InjectView(R.id.agpwd)
    private EditText agPwdEdit;
    @InjectView(R.id.register)
    private Button registerButton;

    @InjectView(R.id.agree)
    private CheckBox agreeCheck;
    @InjectView(R.id.agreeTv)
    private TextView agreeText;

    private ApiService api;

    /**
     * Both come from the "phone" and "code" intent extras and are sent unchanged in the register
     * request.
     */
    private String phone;
    private String verifyCode;

    /**
     * name and password are filled on the register click; province and city are set only by a
     * usable lookup result and otherwise stay null.
     */
    private String name;
    private String password;
    private String province;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTopLayout();

        TextBinder.setText(titleView, getString(R.string.register));

        api = httpHelper.create(ApiService.class);

        phone = getIntent().getStringExtra("phone");
        verifyCode = getIntent().getStringExtra("code");


        // Tapping the agreement text opens the service agreement page in WebViewActivity with the
        // "noDialog" extra set to true.
        agreeText.setOnClickListener(v -> {

            com.raltedor.utils.router.ActivityRouter.from(activity)
                    .to(WebViewActivity.class)
                    .putExtra("url", getString(R.string.help_register))
                    .putExtra("noDialog", true)
                    .putExtra("topic", "用户服务协议")
                    .start();
        });

        // Each password field gets its own watcher over the name field, both password fields and
        // the register button.
        pwdEdit.addTextChangedListener(createWatcher());
        agPwdEdit.addTextChangedListener(createWatcher());
    }

    /**
     * 配置title相关
     */
    private void initTopLayout(){
        // Colours the status bar with 0 and pushes the title bar below it by the status bar height
        // plus 30; a status bar height of 24 gives a top margin of 54.
        ScreenUtils.setStatusBarColor(this, 0);
        int statusBarHeight = ScreenUtils.getStatusBarHeight();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, statusBarHeight + 30, 0, 0);
        topLayout.setLayoutParams(layoutParams);
    }

    private SubmitButtonWatcher createWatcher() {
        return new SubmitButtonWatcher(this, trueNameEdit, pwdEdit, agPwdEdit, registerButton);
    }

    @OnClick(R.id.toolbar_back)
    private void onBackClick(View v) {
        onToolbarBack();
    }

    @OnClick(R.id.toolbar_call)
    private void onServiceCallClick(View v) {
        DialUtils.showServiceDialog(this, getString(R.string.service_call));
    }

    @OnClick(R.id.register)
    private void onRegisterClick(View view) {

        // The agreement check runs before any field is read or validated.
        if (!agreeCheck.isChecked()) {
            ToastHelper.show(activity, "请勾选用户服务协议");
            return;
        }

        this.name = TextBinder.getText(trueNameEdit);
        this.password = TextBinder.getText(pwdEdit);
        String agPwd = TextBinder.getText(agPwdEdit);
        // The lookup, and with it the registration, starts only when validateRealNameAuth accepts
        // the name, code and both passwords.
        if(InputValidator.validateRealNameAuth(this, name, verifyCode, password, agPwd)) {

            lookupPhoneAddress();
        }

    }

    /**
     * 查询号码归属地
     */
    private void lookupPhoneAddress() {
        // The lookup URL is the app's server root plus "mobile/get"; the number looked up is the
        // one from the intent.
        String url = BaseApplication.serverUrl() + "mobile/get";
        String key = "YOUR_JUHE_APP_KEY";
        addSubscription(ObservableRequest.Builder.create(api.queryPhoneAddress(url, key, phone))
                .setCallback(new HttpSubscriber<PhoneAddress>() {

                    @Override
                    public void onSuccess(final PhoneAddress body) {
                        // Province and city are taken only when resultcode is exactly "200" and a
                        // result object is present; registration goes ahead in every case.
                        if ("200".equals(body.getResultcode())) {
                            if (body.getResult() != null) {
                                province = body.getResult().getProvince();
                                city = body.getResult().getCity();
                            }
                        }

                        register();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // A failed lookup does not block registration; province and city then fall
                        // back to "未知" in buildRegisterParams.
                        register();
                    }
                })
                .subscribe());
    }

    /**
     * 注册
     */
    private void register() {

        // A loading view is shown while the register request is in flight.
        addSubscription(ObservableRequest.Builder.create(api.register(buildRegisterParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {

                    @Override
                    public void onSuccessResult(final BaseEntity<String> body) {
                        showResult(body);
                    }

                    public void showResult(final BaseEntity<String> body) {
                        ToastHelper.show(activity, body.getData());

                        // Closes this screen with result code 771, so RegisterActivity, which
                        // started it with request code 661, can close too.
                        com.raltedor.utils.router.ActivityRouter.from(activity)
                                .finish(true)
                                .setResult(771)
                                .start();
                    }
                })
                .subscribe());
    }

    /**
     * Every field, including the "未知" fallbacks, source "2", the device model info and the current
     * time in milliseconds, is in the map before signing, so the signature covers all of them;
     * "sign" is added last and is not part of its own input.
     */
    private Map<String, String> buildRegisterParams() {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("phone", phone);
        params.put("password", password);
        params.put("verifyCode", verifyCode);
        params.put("province", TextUtils.isEmpty(province) ? "未知" : province);
        params.put("city", TextUtils.isEmpty(city) ? "未知" : city);
        params.put("source", "2");
        params.put("deviceNumber", DeviceUtils.getDeviceModelInfo());  //设备号
        params.put("timeStamp", String.valueOf(System.currentTimeMillis()));

        String sign = null;
        // The sign takes two steps: the fields' query string plus a fixed key is digested by
        // TextDigest, and that result is digested again by SignDigest; if the second step throws,
        // the stack trace is printed and sign stays null.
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
}
