/*
 * Runs a one-shot Rx chain in which each item from the source Observable is turned by the Mapper
 * into an inner Observable, and that Observable's items go to the HttpSubscriber callback. The
 * Builder collects the source, hooks, loading view and texts. execute() copies them into a
 * MapRequest and subscribes at once, returning the Subscription, or null when the setup is
 * incomplete. The source is subscribed on the io scheduler, while the loading view, onStart,
 * onResult and the callback run on the Android main thread.
 */
package com.raltedor.retrofit2.adapter.map;

import android.text.TextUtils;

import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.logger.Logger;
import com.raltedor.retrofit2.ui.LoadingView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MapRequest<F, T> {

    private Observable<T> target;
    private Action0 onStart;
    private Mapper<F, T> mapper;
    private Action1<T> onResult;
    private HttpSubscriber<T> callback;
    private LoadingView loadingView;
    private Observable<F> source;
    private String tag;
    private String loadingText;

    private MapRequest(Builder<F, T> builder) {
        source = builder.source;
        target = builder.target;
        onStart = builder.onStart;
        mapper = builder.mapper;
        onResult = builder.onResult;
        loadingView = builder.loadingView;
        tag = builder.tag;
        loadingText = builder.loadingText;
        callback = builder.callback;
    }


    /**
     * Validates the setup and then subscribes. When source, target or callback is missing it
     * returns null without subscribing, so callers of execute() must accept a null Subscription;
     * only the first failing check is logged.
     */
    private Subscription subscribe() {
        if (source == null || target == null) {
            Logger.error("初始化observable错误", "observable == null");
            return null;
        }
        if (callback == null) {
            Logger.error("初始化callback错误", "请实现：callback(new HttpCallback())方法");
            return null;
        }
        // TextUtils.isEmpty covers both null and "", so an unset or blank loading text falls back
        // to the default message.
        if (TextUtils.isEmpty(loadingText)) {
            loadingText = "加载中，请稍候……";
        }
        Observer<T> subscriber = new Observer<T>() {
            @Override
            public void onCompleted() {
                // Dismisses the view only if it is still showing. onError below dismisses it
                // without that check and then hands the error to the callback.
                if (null != loadingView && loadingView.isShowing())
                    loadingView.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                if (null != loadingView) loadingView.dismiss();
                callback.onError(e);
            }

            @Override
            public void onNext(T t) {
                callback.onSuccess(t);
            }
        };
        // The first subscribeOn puts the subscription to the source on the io scheduler. The later
        // subscribeOn(mainThread) makes the doOnSubscribe step before it run on the main thread,
        // so the loading view and onStart are used there. observeOn(mainThread) comes before
        // doOnNext, so for each mapped item onResult and then the callback's onSuccess run on the
        // main thread, in that order.
        return source.flatMap(new Func1<F, Observable<T>>() {
            @Override
            public Observable<T> call(F f) {
                if (mapper != null) {
                    return mapper.apply(f);
                }
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs once per subscription, before the source is subscribed, so the view
                        // is up before any item can arrive.
                        if (null != loadingView) loadingView.showLoading();// 显示进度条
                        if (null != loadingView) loadingView.showTitle(tag);// 显示标题
                        if (null != loadingView) loadingView.showMessage(loadingText);// 设置进度框文字
                        if (null != onStart) onStart.call();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        if (null != onResult) onResult.call(t);
                    }
                })
                .subscribe(subscriber);
    }


    public static final class Builder<F, T> {
        private Observable<F> source;
        private Observable<T> target;
        private Action0 onStart;
        private Mapper<F, T> mapper;
        private Action1<T> onResult;
        private HttpSubscriber<T> callback;
        private LoadingView loadingView;
        private String tag;
        private String loadingText;

        private Builder(Observable<F> source, Observable<T> target) {
            this.source = source;
            this.target = target;
        }

        /**
         * The only way to get a Builder. Setters may be called in any order, each returns the same
         * Builder, and execute() ends the chain.
         */
        public static <F, T> Builder<F, T> create(Observable<F> source, Observable<T> target) {
            return new Builder<>(source, target);
        }

        /**
         * 初始化除call以外的其他方法，eg:预处理
         */
        public Builder<F, T> setOnStart(Action0 onStart) {
            this.onStart = onStart;
            return this;
        }

        public Builder<F, T> setMapper(Mapper<F, T> mapper) {
            this.mapper = mapper;
            return this;
        }

        public Builder<F, T> setOnResult(Action1<T> onResult) {
            this.onResult = onResult;
            return this;
        }


        public Builder<F, T> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder<F, T> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder<F, T> setLoadingText(String loadingText) {
            this.loadingText = loadingText;
            return this;
        }

        public Builder<F, T> setCallback(HttpSubscriber<T> callback) {
            this.callback = callback;
            return this;
        }


        private MapRequest<F, T> build() {
            return new MapRequest<>(this);
        }

        /**
         * Each call builds a new MapRequest from the Builder's current values and subscribes it,
         * so calling execute() twice runs the request twice.
         */
        public Subscription execute() {
            return build().subscribe();
        }
    }
}
