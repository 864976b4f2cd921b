/*
 * Gives every screen one setup path and one loading dialog. onCreate builds the progress dialog,
 * lets the injector lay the screen out and bind it, then finds the title bar in that layout.
 * Subclasses call super.onCreate first and can use their views straight after it. Requests handed
 * to addSubscription live until onDestroy. The network layer drives the dialog through the
 * LoadingView methods, which may come from a transfer thread.
 */
package com.zenlefen.car.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.Injector;
import com.raltedor.retrofit2.manager.RetrofitManager;
import com.raltedor.retrofit2.ui.LoadingView;
import com.zenlefen.car.R;
import com.zenlefen.car.utils.analytics.PageTracker;
import com.zenlefen.car.views.CommonToolbar;

import java.util.List;

import retrofit2.Retrofit;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens: sets the {@code @ContentView} layout and injects the views and clicks,
 * wires the title bar's back button to {@link #onToolbarBack()}, holds the screen's requests
 * (cancelled when it is destroyed) and serves as the requests' {@link LoadingView} through a
 * progress dialog.
 */
public class BaseActivity extends AppCompatActivity implements LoadingView {

    protected Activity activity;
    protected BaseApplication app;
    /** Creates the API services: {@code httpHelper.create(ApiService.class)}. */
    protected Retrofit httpHelper;
    /** The title bar ({@code R.id.commonToolbar}); null on screens without one. */
    protected CommonToolbar toolbar;
    protected MaterialDialog progressDialog;

    /**
     * After unsubscribe() in onDestroy, RxJava 1's CompositeSubscription unsubscribes anything
     * added later straight away, so a request started after destruction is cancelled at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Written by showTotalKb and read when a progress line is built; it stays 0 until the first
     * showTotalKb.
     */
    private int transferTotalKb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        app = (BaseApplication) getApplication();
        httpHelper = RetrofitManager.getInstance().getRetrofit();
        // Built here so the LoadingView methods always have a dialog, even before the screen shows
        // it. Being indeterminate, it shows only text, never a bar.
        progressDialog = new MaterialDialog.Builder(this)
                .content("加载中，请稍候……")
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .build();
        // Sets the content view, so findViewById below and in subclasses only works after this
        // line.
        Injector.injectActivity(this);
        toolbar = findViewById(R.id.commonToolbar);
        if (toolbar != null) {
            // Subclasses change the back behaviour by overriding onToolbarBack, not by replacing
            // this listener.
            toolbar.setLeftImageButtonClick(v -> onToolbarBack());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPagePause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the dialog and super, so request callbacks stop before the screen is
        // torn down.
        subscriptions.unsubscribe();
        // Dismissed so the dialog's window does not outlive the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /** Keeps the request until the screen is destroyed, when it is cancelled. */
    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /** The title bar's back button. */
    protected void onToolbarBack() {
        finish();
    }

    /** The picture URLs as the server stores them: joined with commas. */
    protected String joinList(List<String> list) {
        return TextUtils.join(",", list);
    }

    /** Shows the progress dialog until dismiss() or the back key closes it. */
    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void showTitle(String title) {
        progressDialog.setTitle(title);
    }

    @Override
    public void showMessage(String message) {
        progressDialog.setContent(message);
    }

    /** Transfer size in KB; shown with the next progress. */
    @Override
    public void showTotalKb(int totalKb) {
        transferTotalKb = totalKb;
    }

    /** Transfer progress in KB; reported from the transfer's thread. */
    @Override
    public void showCurrentKb(int currentKb) {
        // Posted to the UI thread because the dialog may only be changed there. After
        // showTotalKb(2048), showCurrentKb(512) shows "512KB / 2048KB".
        runOnUiThread(() -> progressDialog.setContent(currentKb + "KB / " + transferTotalKb + "KB"));
    }

    /** Whether the progress dialog is up; the requests close it when they end. */
    @Override
    public boolean isShowing() {
        return progressDialog.isShowing();
    }

    /** Closes the progress dialog. */
    @Override
    public void dismiss() {
        progressDialog.dismiss();
    }
}
