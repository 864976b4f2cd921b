/*
 * Changes the signed-in user's password. onSubmitClick reads the three fields and lets
 * InputValidator decide whether to go on, storing the old and new passwords in fields that
 * buildResetParams reads. On success the session is ended, the stored password preference is
 * cleared and the user is sent to the login screen.
 */
package com.zenlefen.car.acts.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import com.zenlefen.car.business.InputValidator;
import com.zenlefen.car.business.SessionManager;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     desc   : 修改密码
 * </pre>
 */
@ContentView(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity {
    private ApiService apiService;

    @InjectView(R.id.oldPWD) private EditText oldPwdEdit;
    @InjectView(R.id.newPWD) private EditText newPwdEdit;
    @InjectView(R.id.confilmPWD) private EditText confirmPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.client_reset);
        apiService = httpHelper.create(ApiService.class);
    }

    /**
     * Written in onSubmitClick and read by buildResetParams. The confirm value is used only for
     * validation and is never sent.
     */
    private String oldPwd;
    private String newPwd;
    @OnClick(R.id.submitTV)
    private void onSubmitClick(View view) {
        oldPwd = TextBinder.getText(oldPwdEdit);
        newPwd = TextBinder.getText(newPwdEdit);
        String confirmPwd = TextBinder.getText(confirmPwdEdit);
        // If validation fails, the method stops here and no request is made.
        if (InputValidator.validateChangePassword(this, oldPwd, newPwd, confirmPwd)) {
            resetPassword();
        }
    }

    private void resetPassword() {
        addSubscription(ObservableRequest.Builder.create(apiService.changePassword(LoginPrefs.getStoredToken(activity), buildResetParams()))
                    .setLoadingView(this)
                    .setCallback(new BaseSubscriber() {
                        @Override
                        public void onSuccessResult(Object o) {
                            handleResult((BaseEntity) o);
                        }

                        // Runs logout, then blanks the stored "client_pwd", then redirects, so the
                        // saved password is already blank before the login screen opens.
                        public void handleResult(BaseEntity<String> baseEntity) {
                            ToastHelper.show(activity, baseEntity.getData());
                            SessionManager.logout(activity);
                            com.raltedor.utils.prefs.PrefsUtils.putString(activity, "client_pwd", "");
                            SessionManager.redirectToLogin(activity);
                        }
                    }).subscribe()
                );
    }

    private Map<String, String> buildResetParams() {
        Map<String, String> params = new HashMap<>();
        // Both values are taken from the fields set in onSubmitClick, so this must run after that
        // method has read the inputs.
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

}
