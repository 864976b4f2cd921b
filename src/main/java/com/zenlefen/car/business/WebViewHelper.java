/*
 * Configures the given WebView's settings in place, writing the same fixed values on every call,
 * so calling it twice leaves the view as one call would.
 */
package com.zenlefen.car.business;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings the app's help and activity pages are shown with.
 */
public class WebViewHelper {

    public static void setupWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        // A wide viewport honors the page's viewport meta tag, and overview mode then zooms out so
        // the page first shows at full width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
    }
}
