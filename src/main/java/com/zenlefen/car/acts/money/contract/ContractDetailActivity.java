/*
 * Fetches the web address of the contract whose id comes from the launching intent, then opens it
 * in WebViewActivity and leaves this screen when that page returns. onCreate reads the id and
 * builds the API client, then calls loadContractDetail. Its success callback starts the web view
 * for a result with request code 661. onActivityResult then calls onToolbarBack.
 */
package com.zenlefen.car.acts.money.contract;

import android.content.Intent;
import android.os.Bundle;

import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.acts.webview.WebViewActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.utils.LoginPrefs;

public class ContractDetailActivity extends BaseActivity {
    private String contractId;
    private ApiService api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contractId = getIntent().getStringExtra("contractId");
        // The client has to exist before loadContractDetail runs on the next line, because that
        // method uses it to build the request.
        api = httpHelper.create(ApiService.class);
        loadContractDetail();
    }

    private void loadContractDetail() {
        String token = LoginPrefs.getStoredToken(activity);

        addSubscription(ObservableRequest.Builder.create(api.getContractUrl(token, contractId))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object data) {
                        openWebPage((BaseEntity<String>) data);
                    }

                    private void openWebPage(BaseEntity<String> listBaseEntity) {
                        String url = listBaseEntity.getData();
                        // The server's data string is passed unchanged as the "url" extra. Request
                        // code 661 is the code that onActivityResult receives back.
                        com.raltedor.utils.router.ActivityRouter.from(ContractDetailActivity.this.activity)
                                .to(WebViewActivity.class)
                                .putExtra("url", url)
                                .forResult(true)
                                .requestCode(661)
                                .start();
                    }
                })
                .subscribe());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is called for every requestCode and resultCode. Any return from the web page
        // therefore ends in onToolbarBack.
        onToolbarBack();
    }
}
