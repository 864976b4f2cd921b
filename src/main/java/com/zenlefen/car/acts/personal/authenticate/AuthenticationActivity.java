/*
 * Dealer authentication screen that fetches the current user's verification record each time it
 * resumes and uses it to show status and pick the next step. A response with data sets
 * authenticationEntity and stores the status in preferences. It also shows or hides hiddenLayout
 * and shows the remark. Either button opens its form with the last fetched record as the "authen"
 * extra.
 */
package com.zenlefen.car.acts.personal.authenticate;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.router.ActivityRouter;
import com.raltedor.utils.prefs.PrefsUtils;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.AuthenticationEntity;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.utils.LoginPrefs;

@ContentView(R.layout.activity_authentication)
public class AuthenticationActivity extends BaseActivity {

    @InjectView(R.id.errTv)
    private TextView errorTextView;
    @InjectView(R.id.hiddenLL)
    private LinearLayout hiddenLayout;

    private ApiService apiService;

    private AuthenticationEntity authenticationEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent("经销商认证");
        apiService = httpHelper.create(ApiService.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the status after returning from either form.
        loadAuthenticationStatus();
    }

    @OnClick(R.id.dealerBtn)
    private void onDealerClick(View view) {
        navigateTo(AuthenticationDealerActivity.class);
    }

    @OnClick(R.id.personBtn)
    private void onPersonClick(View view) {
        navigateTo(AuthenticationPersonActivity.class);
    }

    private void navigateTo(Class<? extends AppCompatActivity> targetActivity) {
        // authenticationEntity is null until a response with data has arrived, so a click before
        // that passes a null extra.
        ActivityRouter.from(this).to(targetActivity).putExtra("authen", authenticationEntity).start();
    }

    private void loadAuthenticationStatus() {
        // The stored login token identifies the user to the server.
        addSubscription(ObservableRequest.Builder.create(apiService.getDealerInfo(LoginPrefs.getStoredToken(activity)))
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object t) {
                        handleAuthenticationResult((BaseEntity<AuthenticationEntity>) t);
                    }

                    public void handleAuthenticationResult(BaseEntity<AuthenticationEntity> entity) {
                        // A response without data sets the field to null and leaves the views and
                        // preferences as they were.
                        authenticationEntity = entity.getData();
                        if (authenticationEntity != null) {
                            //保存经销商认证状态
                            PrefsUtils.putInt(activity, "realNamePass", authenticationEntity.getStatus());
                            // Status 1 hides hiddenLayout and saves the company name as
                            // "client_name"; any other status shows the layout.
                            if (authenticationEntity.getStatus() == 1) {
                                hiddenLayout.setVisibility(View.GONE);
                                PrefsUtils.putString(activity, "client_name", authenticationEntity.getCompanyName());
                            } else {
                                hiddenLayout.setVisibility(View.VISIBLE);
                            }
                            // Every response replaces the error text, so an empty remark clears
                            // an old message.
                            TextBinder.setText(errorTextView, authenticationEntity.getRemark());
                        }
                    }
                }).subscribe());
    }
}
