/*
 * Subscribes to three Observables at once and combines their items by position, so the n-th items
 * of all three become the n-th value for the callback. The request ends once one source completes
 * and no full triple is left, and an error from any source ends it through onError. execute()
 * builds and subscribes at once, or returns null when the Class given to create() is null. Each
 * source is subscribed on io, while the loading view, hooks, combiner and callback run on the main
 * thread.
 */
package com.raltedor.retrofit2.adapter.zip;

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
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * Runs three Observables, each with its own optional onResult hook. It passes all three to
 * Observable.zip with a function that combines one A1, one A2 and one A3 into a T for the callback.
 */
public class ZipRequest3<A1, A2, A3, T> {

    private Observable<A1> source1;
    private Observable<A2> source2;
    private Observable<A3> source3;
    private Action0 onStart;
    private Action1<A1> onResult1;
    private Action1<A2> onResult2;
    private Action1<A3> onResult3;
    private HttpSubscriber<T> callback;
    private Func3<A1, A2, A3, T> combiner;
    private LoadingView loadingView;
    private String tag;
    private String loadingText;

    private ZipRequest3(Builder<A1, A2, A3, T> builder) {
        source1 = builder.source1;
        source2 = builder.source2;
        source3 = builder.source3;
        onStart = builder.onStart;
        onResult1 = builder.onResult1;
        onResult2 = builder.onResult2;
        onResult3 = builder.onResult3;
        combiner = builder.combiner;
        loadingView = builder.loadingView;
        tag = builder.tag;
        loadingText = builder.loadingText;
        callback = builder.callback;
    }

    /**
     * Returns null without subscribing when any of the three sources or the callback is missing,
     * logging only the first problem found.
     */
    private Subscription subscribe() {
        if (source1 == null || source2 == null || source3 == null) {
            Logger.error("初始化observable错误", "observable == null");
            return null;
        }
        if (callback == null) {
            Logger.error("初始化callback错误", "请实现：callback(new HttpCallback())方法");
            return null;
        }
        // isEmpty treats null and "" alike, so either one gets the default loading message.
        if (TextUtils.isEmpty(loadingText)) {
            loadingText = "加载中，请稍候……";
        }
        Observer<T> subscriber = new Observer<T>() {
            @Override
            public void onCompleted() {
                // Dismisses only a view that is still showing. onError dismisses without that
                // check and then forwards the error.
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

        // Each source is wrapped the same way: subscribed on io, delivered on the main thread,
        // with its own onResult hook run per item before zip groups it. For example, sources
        // emitting 2, 3 and 1 items give one combined value, since the third source has nothing to
        // pair with the later items.
        return Observable.zip(
                source1.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<A1>() {
                            @Override
                            public void call(A1 o) {
                                if (onResult1 != null) onResult1.call(o);

                            }
                        }),
                source2.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<A2>() {
                            @Override
                            public void call(A2 o) {
                                if (onResult2 != null) onResult2.call(o);
                            }
                        }),
                source3.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<A3>() {
                            @Override
                            public void call(A3 o) {
                                if (onResult3 != null) onResult3.call(o);
                            }
                        })
                ,

                new Func3<A1, A2, A3, T>() {
                    @Override
                    public T call(A1 o, A2 o2, A3 o3) {
                        // Without a combiner each triple still emits, and onSuccess receives null.
                        if (combiner != null) {
                            return combiner.call(o, o2, o3);
                        }
                        return null;
                    }
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the main thread before any source is subscribed, because the
                        // subscribeOn(mainThread) comes after this step.
                        if (null != loadingView) loadingView.showLoading();// 显示进度条
                        if (null != loadingView) loadingView.showTitle(tag);// 显示标题
                        if (null != loadingView) loadingView.showMessage(loadingText);// 设置进度框文字
                        if (null != onStart) onStart.call();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public final static class Builder<A1, A2, A3, T> {
        private Observable<A1> source1;
        private Observable<A2> source2;
        private Observable<A3> source3;
        private Action0 onStart;
        private Action1<A1> onResult1;
        private Action1<A2> onResult2;
        private Action1<A3> onResult3;
        private HttpSubscriber<T> callback;
        private Func3<A1, A2, A3, T> combiner;
        private LoadingView loadingView;
        private String tag;
        private String loadingText;
        /**
         * Checked only in execute(); a null value stops the request before build().
         */
        private Class<T> clazz;

        private Builder(Observable<A1> source1, Observable<A2> source2, Observable<A3> source3,Class<T> clazz) {
            this.source1 = source1;
            this.source2 = source2;
            this.source3 = source3;
            this.clazz = clazz;
        }

        /**
         * Sources keep their positions: source1 feeds A1, onResult1 and the combiner's first
         * argument, and likewise for the other two.
         */
        public static <A1, A2, A3, T> Builder<A1, A2, A3, T> create(Observable<A1> source1,
                                                                    Observable<A2> source2,
                                                                    Observable<A3> source3,
                                                                    Class<T> clazz) {
            return new Builder<>(source1, source2, source3,clazz);
        }


        /**
         * 初始化除call以外的其他方法，eg:预处理
         */
        public Builder<A1, A2, A3, T> setOnStart(Action0 onStart) {
            // onStart runs after the loading view has been shown and given its title and message.
            this.onStart = onStart;
            return this;
        }

        public Builder<A1, A2, A3, T> setOnResult1(Action1<A1> onResult1) {
            this.onResult1 = onResult1;
            return this;
        }

        public Builder<A1, A2, A3, T> setOnResult2(Action1<A2> onResult2) {
            this.onResult2 = onResult2;
            return this;
        }
        /**
         * Like the other two hooks, runs on the main thread for every A3 that arrives, whether or
         * not that item ends up in a combined value.
         */
        public Builder<A1, A2, A3, T> setOnResult3(Action1<A3> onResult3) {
            this.onResult3 = onResult3;
            return this;
        }

        /**
         * Called once per complete triple, with the items in source order.
         */
        public Builder<A1, A2, A3, T> setCombiner(Func3<A1, A2, A3, T> combiner) {
            this.combiner = combiner;
            return this;
        }


        public Builder<A1, A2, A3, T> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder<A1, A2, A3, T> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder<A1, A2, A3, T> setLoadingText(String loadingText) {
            this.loadingText = loadingText;
            return this;
        }

        public Builder<A1, A2, A3, T> setCallback(HttpSubscriber<T> callback) {
            this.callback = callback;
            return this;
        }


        private ZipRequest3<A1, A2, A3, T> build() {
            return new ZipRequest3<>(this);
        }

        /**
         * Builds a new request from the current Builder values on every call, so repeated calls
         * subscribe to all three sources again. A null clazz returns null without any log.
         */
        public Subscription execute() {
            return clazz == null ? null : build().subscribe();
        }
    }
}
