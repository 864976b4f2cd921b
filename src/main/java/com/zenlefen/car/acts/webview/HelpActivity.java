/*
 * Shows a help menu and opens WebViewActivity on the matching help page when one of its three
 * entries is tapped. Each entry sends three extras: the page address from a string resource as
 * "url", noDialog set to true, and a non-empty Chinese topic title ("car source", "car finding"
 * and "advance funding" management). The non-empty topic makes WebViewActivity take its
 * help-centre branch and show that title in its toolbar.
 */
package com.zenlefen.car.acts.webview;

import android.os.Bundle;
import android.view.View;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.router.ActivityRouter;
import com.zenlefen.car.R;
import com.zenlefen.car.base.BaseActivity;

@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // toolbar is inherited from BaseActivity and is used only after super.onCreate has run.
        toolbar.setTitleContent(R.string.client_help);
    }

    @OnClick(R.id.car_manage)
    private void onCarManageHelpClick(View view) {
        ActivityRouter.from(this)
                .to(WebViewActivity.class)
                .putExtra("url", getString(R.string.help_source_web))
                .putExtra("noDialog", true)
                .putExtra("topic", "车源管理")
                .start();
    }

    @OnClick(R.id.find_car)
    private void onFindCarHelpClick(View view) {
        ActivityRouter.from(this)
                .to(WebViewActivity.class)
                .putExtra("url", getString(R.string.help_find_web))
                .putExtra("noDialog", true)
                .putExtra("topic", "寻车管理")
                .start();
    }

    @OnClick(R.id.add_advance)
    private void onAdvanceHelpClick(View view) {
        ActivityRouter.from(this)
                .to(WebViewActivity.class)
                .putExtra("url", getString(R.string.help_advance_web))
                .putExtra("noDialog", true)
                .putExtra("topic", "垫资管理")
                .start();
    }
}
