/*
 * Shows the app name and version, and handles three taps: the agreement page in a web view, the
 * help screen, and a version dialog. Each tap first logs a named event through EventTracker. The
 * version text is read once from a string resource in onCreate and reused by the dialog.
 */
package com.zenlefen.car.acts.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.webview.HelpActivity;
import com.zenlefen.car.acts.webview.WebViewActivity;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.utils.analytics.EventTracker;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @InjectView(R.id.about_version)private TextView versionView;
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.about);
        // The version comes from a string resource, not from the package info, and is kept for the
        // version dialog.
        versionName = getString(R.string.version_code);
        // Name and version are joined with no separator, so a name "App" and a version "1.0" give
        // "App1.0".
        TextBinder.setText(versionView, getString(R.string.app_name) + versionName);
    }

    @OnClick(R.id.about_agreement)
    private void onUserAgreementClick(View view) {
        EventTracker.trackSimpleEvent(this, "about_lsc");
        // The page URL is itself a string resource.
        com.raltedor.utils.router.ActivityRouter.from(this).to(WebViewActivity.class)
                .putExtra("url", getString(R.string.about_us))
                .putExtra("noDialog", true)
                .putExtra("topic", "关于链上车").start();
    }

    @OnClick(R.id.about_help)
    private void onHelpClick(View view) {
        EventTracker.trackSimpleEvent(this, "use_help");
        com.raltedor.utils.router.ActivityRouter.from(this).to(HelpActivity.class).start();
    }

    @OnClick(R.id.about_version_rl)
    private void onCheckVersionClick(View view) {
        EventTracker.trackSimpleEvent(this, "check_version");
        // Shows a fixed up-to-date message with the stored version. No request is made before it
        // appears.
        new MaterialDialog.Builder(this)
                .content("当前版本：" + versionName + "，为最新版本！")
                .positiveText(android.R.string.ok)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.app_blue)
                .show();
    }

}
