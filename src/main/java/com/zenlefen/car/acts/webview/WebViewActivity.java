/*
 * Shows a web page in an injected WebView and sets it up in one of two ways, chosen by the
 * launching intent. A non-empty "topic" extra, as HelpActivity sends, gives the help-centre setup:
 * the toolbar shows the topic, and WebViewHelper and LoadingWebViewClient handle setup and
 * loading. With no topic it is the contract-detail screen, which configures the WebView settings
 * itself and keeps every link inside this WebView.
 */
package com.zenlefen.car.acts.webview;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.zenlefen.car.R;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.base.BaseApplication;
import com.zenlefen.car.business.LoadingWebViewClient;
import com.zenlefen.car.business.WebViewHelper;

@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {

    @InjectView(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        // The app's own pages are paths on the server (the one server setting); full addresses load as given.
        url = url.contains("://") ? url : BaseApplication.serverUrl() + url;
        String topic = getIntent().getStringExtra("topic");
        // Defaults to false when absent, and only the help-centre branch reads it.
        boolean noDialog = getIntent().getBooleanExtra("noDialog", false);

        // A missing topic and an empty topic count the same, so a caller sending topic "" gets the
        // contract-detail screen.
        if (!TextUtils.isEmpty(topic)) {
            //客户端帮助中心
            toolbar.setTitleContent(topic);

            WebViewHelper.setupWebView(webView);
            webView.loadUrl(url);
            webView.setWebViewClient(new LoadingWebViewClient(this, noDialog));
        } else {
            //合同详情
            toolbar.setTitleContent("合同详情");

            webView.setScrollContainer(false);
            webView.setScrollbarFadingEnabled(false);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setJavaScriptEnabled(true);
            //设置是否支持手势变焦
            webSettings.setSupportZoom(true);
            //隐藏原生的缩放控件
            webSettings.setDisplayZoomControls(false);
            //开启屏幕适配
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // Wide viewport together with overview mode zooms the page out so its whole width fits
            // the screen on first load.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            //自动加载图片
            webSettings.setLoadsImagesAutomatically(true);

            // Both shouldOverrideUrlLoading variants are overridden because Android 5.0 (API 21)
            // and later call the WebResourceRequest one, while older releases call the String one.
            // Each loads the link in this WebView and returns true, so navigation stays here
            // instead of going to an external browser.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        WebResourceRequest request) {
                    view.loadUrl(String.valueOf(request.getUrl()));
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            webView.loadUrl(url);
        }
    }
}
