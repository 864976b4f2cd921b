/*
 * Keeps link navigation inside the WebView and covers each page load with a modal progress dialog,
 * opened in onPageStarted and dismissed in onPageFinished, unless the client was built as silent.
 */
package com.zenlefen.car.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenlefen.car.R;

public class LoadingWebViewClient extends WebViewClient {

    private Context context;
    private MaterialDialog loadingDialog;
    /**
     * False with the one-argument constructor, so dialogs show by default.
     */
    private boolean silent;

    public LoadingWebViewClient(Context context) {
        this.context = context;
    }

    public LoadingWebViewClient(Context context, boolean silent) {
        this.context = context;
        this.silent = silent;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the URL in the same view stops the system from handing the
        // link to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The builder is made on every start, even when silent or when a dialog is already up;
        // only show() puts a dialog on screen.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content("正在加载页面，请稍等...")
                .contentColorRes(R.color.black)
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false);
        if (!silent && (loadingDialog == null || !loadingDialog.isShowing())) {
            // Only onPageFinished dismisses this dialog. A page that starts while it still shows
            // (a redirect, a second navigation) keeps it, so the next finish dismisses it.
            loadingDialog = builder.show();
        }
    }

}
