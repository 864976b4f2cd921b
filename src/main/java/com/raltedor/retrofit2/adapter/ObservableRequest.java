/*
 * Runs one Observable with a loading view and a typed callback. The Builder collects the source,
 * optional hooks and UI settings. subscribe() copies them into a new ObservableRequest and calls
 * execute(). execute() sets the threads, shows the loading view when the chain is subscribed, and
 * then, on the main thread, passes each item to nextAction and then to callback.onSuccess. On
 * completion the view is dismissed if it is showing. On error the view is dismissed and the error
 * goes to callback.onError. The returned Subscription is the caller's handle for unsubscribing,
 * and it is null when setup is incomplete.
 */
package com.raltedor.retrofit2.adapter;

import android.text.TextUtils;

import com.raltedor.retrofit2.logger.Logger;
import com.raltedor.retrofit2.ui.LoadingView;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Retrofit + RxAndroid排队请求
 */
public class ObservableRequest<T> {

    /**
     * Copied from the Builder at construction. execute() reads them when it subscribes, and it may
     * overwrite loadingMessage with a default.
     */
    private Action0 startAction;
    private Action1<T> nextAction;
    private Observable<T> observable;
    private LoadingView loadingView;
    private String tag;
    private String loadingMessage;
    private HttpSubscriber<T> callback;

    private ObservableRequest(Builder<T> builder) {
        observable = builder.observable;
        startAction = builder.startAction;
        nextAction = builder.nextAction;
        loadingView = builder.loadingView;
        tag = builder.tag;
        loadingMessage = builder.loadingMessage;
        callback = builder.callback;
    }

    /**
     * Returns null without subscribing when the source or the callback is missing, so callers of
     * subscribe() must handle a null Subscription.
     */
    private Subscription execute() {
        if (null == observable) {
            Logger.error("初始化observable错误","observable == null");
            return null;
        }
        if (callback == null) {
            Logger.error("初始化callback错误", "请实现：callback(new HttpCallback())方法");
            return null;
        }
        // A null or empty message is replaced by the default text before the loading view shows
        // it.
        if (TextUtils.isEmpty(loadingMessage)) {
            loadingMessage = "加载中，请稍候……";
        }
        // Adapts the Rx chain to the HttpSubscriber and dismisses the loading view around the user
        // callback.
        Observer<T> mSubscriber = new Observer<T>() {
            @Override
            public void onCompleted() {
                // On completion the view is dismissed only if it is still showing. The error path
                // below dismisses it without that check.
                if (loadingView != null && loadingView.isShowing()) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                // The base HttpSubscriber.onError logs the error, first wrapping it when it is not
                // a ResponseThrowable.
                callback.onError(e);
            }

            @Override
            public void onNext(T t) {
                callback.onSuccess(t);
            }
        };
        // The source subscribes on an io thread. observeOn makes doOnNext and the observer run on
        // the main thread.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // Runs when subscribe() is called. The subscribeOn(mainThread) after it moves
                    // this action to the main thread, so the view is shown, titled with the tag
                    // and given the message before startAction runs.
                    @Override
                    public void call() {
                        if (loadingView != null) {
                            loadingView.showLoading();
                        }
                        if (loadingView != null){
                            loadingView.showTitle(tag);
                        }
                        if (loadingView != null){
                            loadingView.showMessage(loadingMessage);
                        }
                        if (startAction != null) {
                            startAction.call();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<T>() {
                    // Runs on the main thread for each item, before the observer passes the same
                    // item to callback.onSuccess.
                    @Override
                    public void call(T t) {
                        if (nextAction != null) {
                            nextAction.call(t);
                        }
                    }
                })
                .subscribe(mSubscriber);
    }

    /**
     * Fluent builder. Every setter is optional except setCallback: without a callback, execute()
     * logs an error and subscribe() returns null.
     */
    public final static class Builder<T> {

        private Action0 startAction;
        private Action1<T> nextAction;
        private Observable<T> observable;
        private LoadingView loadingView;
        private String tag;
        private String loadingMessage;
        private HttpSubscriber<T> callback;

        private Builder(Observable<T> observable) {
            this.observable = observable;
        }

        public static <T> Builder<T> create(Observable<T> observable) {
            return new Builder<>(observable);
        }

        public Builder<T> setStartAction(Action0 startAction) {
            this.startAction = startAction;
            return this;
        }

        public Builder<T> setNextAction(Action1<T> nextAction) {
            this.nextAction = nextAction;
            return this;
        }

        public Builder<T> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder<T> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder<T> setLoadingMessage(String message) {
            this.loadingMessage = message;
            return this;
        }

        public Builder<T> setCallback(HttpSubscriber<T> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Private, so subscribe() is the only way to build and run a request. Each call creates a
         * new request from the builder's current values, so later setter calls affect only later
         * subscriptions.
         */
        private ObservableRequest<T> build() {
            return new ObservableRequest<>(this);
        }

        public Subscription subscribe(){
            return build().execute();
        }
    }
}
