/*
 * Subscribes to two Observables in parallel and pairs their items by position, giving the callback
 * one combined value per pair. The request ends once one source completes and no pair is left to
 * form, and an error from either source ends it through the callback's onError. execute() builds
 * the request and subscribes at once, or returns null without doing anything when the Class given
 * to create() is null. The loading view and onStart run on the main thread at subscription, and
 * each source is subscribed on io.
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
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Runs two Observables, each with its own optional onResult hook. It passes both to Observable.zip
 * together with a function that combines one A1 and one A2 into a T for the callback.
 */
public class ZipRequest2<A1, A2, T> {

    private Observable<A1> source1;
    private Observable<A2> source2;
    private Action0 onStart;
    private Action1<A1> onResult1;
    private Action1<A2> onResult2;
    private HttpSubscriber<T> callback;
    private Func2<A1, A2, T> combiner;
    private LoadingView loadingView;
    private String tag;
    private String loadingText;

    private ZipRequest2(Builder<A1, A2, T> builder) {
        source1 = builder.source1;
        source2 = builder.source2;
        onStart = builder.onStart;
        onResult1 = builder.onResult1;
        onResult2 = builder.onResult2;
        combiner = builder.combiner;
        loadingView = builder.loadingView;
        tag = builder.tag;
        loadingText = builder.loadingText;
        callback = builder.callback;
    }

    /**
     * Returns null without subscribing when either source or the callback is missing. A null or
     * empty loading text falls back to the default message.
     */
    private Subscription subscribe() {
        if (source1 == null || source2 == null) {
            Logger.error("初始化observable错误", "observable == null");
            return null;
        }
        if (callback == null) {
            Logger.error("初始化callback错误", "请实现：callback(new HttpCallback())方法");
            return null;
        }
        if (TextUtils.isEmpty(loadingText)) {
            loadingText = "加载中，请稍候……";
        }
        Observer<T> subscriber = new Observer<T>() {
            @Override
            public void onCompleted() {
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
        // Each source gets its own io subscription and main-thread delivery, so its onResult hook
        // fires on the main thread as soon as that source emits, before zip has a partner for the
        // item. For example, if source1 emits twice and source2 once before completing, the
        // combiner runs once and the callback gets one value.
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
                new Func2<A1, A2, T>() {
                    @Override
                    public T call(A1 o, A2 o2) {
                        // Without a combiner each pair still produces an emission, and the
                        // callback's onSuccess receives null.
                        if (combiner != null) {
                            return combiner.call(o, o2);
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the main thread, arranged by the subscribeOn(mainThread) after
                        // this step, so the loading view is shown before either source is
                        // subscribed.
                        if (null != loadingView) loadingView.showLoading();// 显示进度条
                        if (null != loadingView) loadingView.showTitle(tag);// 显示标题
                        if (null != loadingView) loadingView.showMessage(loadingText);// 设置进度框文字
                        if (null != onStart) onStart.call();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static final class Builder<A1, A2, T> {
        private Observable<A1> source1;
        private Observable<A2> source2;
        private Action0 onStart;
        private Action1<A1> onResult1;
        private Action1<A2> onResult2;
        private HttpSubscriber<T> callback;
        private Func2<A1, A2, T> combiner;
        private LoadingView loadingView;
        private String tag;
        private String loadingText;
        /**
         * Checked only for null in execute(); it also lets create() infer T.
         */
        private Class<T> clazz;

        private Builder(Observable<A1> source1, Observable<A2> source2,final Class<T> clazz) {
            this.source1 = source1;
            this.source2 = source2;
            this.clazz = clazz;
        }

        public static <A1, A2, T> Builder<A1, A2, T> create(Observable<A1> source1, Observable<A2> source2, final Class<T> clazz) {
            return new Builder<>(source1, source2, clazz);
        }

        /**
         * 初始化除call以外的其他方法，eg:预处理
         */
        public Builder<A1, A2, T> setOnStart(Action0 onStart) {
            this.onStart = onStart;
            return this;
        }

        /**
         * The hook sees each A1 item that arrives, on the main thread, whether or not that item is
         * ever combined.
         */
        public Builder<A1, A2, T> setOnResult1(Action1<A1> onResult1) {
            this.onResult1 = onResult1;
            return this;
        }

        public Builder<A1, A2, T> setOnResult2(Action1<A2> onResult2) {
            this.onResult2 = onResult2;
            return this;
        }

        /**
         * Called once per complete pair, on the main thread, since both sources deliver there.
         */
        public Builder<A1, A2, T> setCombiner(Func2<A1, A2, T> combiner) {
            this.combiner = combiner;
            return this;
        }


        public Builder<A1, A2, T> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder<A1, A2, T> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder<A1, A2, T> setLoadingText(String loadingText) {
            this.loadingText = loadingText;
            return this;
        }

        public Builder<A1, A2, T> setCallback(HttpSubscriber<T> callback) {
            this.callback = callback;
            return this;
        }


        private ZipRequest2<A1, A2, T> build() {
            return new ZipRequest2<>(this);
        }

        /**
         * A null clazz makes execute() return null without logging. Otherwise each call builds a
         * new request and subscribes, so two calls run both sources twice.
         */
        public Subscription execute() {
            return clazz == null ? null : build().subscribe();
        }
    }
}
