/*
 * Runs four RxJava observables off the main thread, merges their results into one value of type T
 * with a caller-supplied combiner, and delivers it to an HttpSubscriber on the Android main thread
 * while an optional LoadingView is shown. Callers set everything through Builder.of and the
 * chained setters, then call Builder.subscribe, which copies the builder's fields into a private
 * ZipRequest and subscribes it. Each source item first passes through its own optional onNext
 * hook. Observable.zip then waits until every source has supplied an item for the next combined
 * value. The loading view opens when subscription starts and closes on completion or error.
 */
package com.raltedor.retrofit2.adapter.zip;

import android.text.TextUtils;

import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.logger.Logger;
import com.raltedor.retrofit2.ui.LoadingView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func4;
import rx.schedulers.Schedulers;

/**
 * A1 to A4 are the item types of the four sources, and T is the combined value handed to the
 * callback.
 */
public class ZipRequest<A1, A2, A3, A4, T> {

    private Observable<A1> observable1 = null;
    private Observable<A2> observable2 = null;
    private Observable<A3> observable3 = null;
    private Observable<A4> observable4 = null;
    private Action0 onStart = null;
    private Action1<A1> onNext1 = null;
    private Action1<A2> onNext2 = null;
    private Action1<A3> onNext3 = null;
    private Action1<A4> onNext4 = null;
    private Func4<A1, A2, A3, A4, T> combiner = null;
    private HttpSubscriber<T> callback = null;
    private LoadingView loadingView = null;
    private String loadingTitle = null;
    private String loadingMessage = null;

    /**
     * Only Builder.build calls this; the settings are copied at build time, so later setter calls
     * on the same builder do not change a request already built.
     */
    private ZipRequest(Builder<A1, A2, A3, A4, T> mBuilder) {
        this.observable1 = mBuilder.observable1;
        this.observable2 = mBuilder.observable2;
        this.observable3 = mBuilder.observable3;
        this.observable4 = mBuilder.observable4;
        this.onStart = mBuilder.onStart;
        this.onNext1 = mBuilder.onNext1;
        this.onNext2 = mBuilder.onNext2;
        this.onNext3 = mBuilder.onNext3;
        this.onNext4 = mBuilder.onNext4;
        this.combiner = mBuilder.combiner;
        this.loadingView = mBuilder.loadingView;
        this.loadingTitle = mBuilder.loadingTitle;
        this.loadingMessage = mBuilder.loadingMessage;
        this.callback = mBuilder.callback;
    }

    /**
     * Returns the live Subscription, or null without subscribing when any source observable or the
     * callback is null; an error is logged in both cases.
     */
    private Subscription subscribe() {

        if (observable1 != null && observable2 != null && observable3 != null && observable4 != null) {
            if (callback == null) {
                Logger.error("初始化callback错误", "请实现：callback(new HttpCallback())方法");
                return null;
            }

            // A null or empty message is replaced with a default loading text before the view is
            // shown.
            if (TextUtils.isEmpty(loadingMessage))
                loadingMessage = "加载中，请稍候……";

            // Adapts the HttpSubscriber: each combined value goes to onSuccess and an error goes
            // to onError, while onCompleted only closes the loading view and does not notify the
            // callback.
            Subscriber<T> subscriber = new Subscriber<T>() {
                @Override
                public void onCompleted() {
                    if (null != loadingView && loadingView.isShowing()) {
                        loadingView.dismiss();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (null != loadingView)
                        loadingView.dismiss();
                    callback.onError(e);
                }

                @Override
                public void onNext(T response) {
                    callback.onSuccess(response);
                }
            };

            // The io subscribeOn sits nearest the source, so the source's work runs on the io
            // scheduler; observeOn then moves its items to the main thread before the onNext1 hook
            // runs. The other three sources repeat this pattern.
            Observable<A1> observable_1 = observable1
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<A1>() {
                        @Override
                        public void call(A1 a1) {
                            // A missing hook is skipped, and the item still flows on to zip
                            // unchanged.
                            if (onNext1 != null)
                                onNext1.call(a1);
                        }
                    });

            Observable<A2> observable_2 = observable2
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<A2>() {
                        @Override
                        public void call(A2 a2) {
                            if (onNext2 != null)
                                onNext2.call(a2);
                        }
                    });

            Observable<A3> observable_3 = observable3
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<A3>() {
                        @Override
                        public void call(A3 a3) {
                            if (onNext3 != null)
                                onNext3.call(a3);
                        }
                    });

            Observable<A4> observable_4 = observable4
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<A4>() {
                        @Override
                        public void call(A4 a4) {
                            if (onNext4 != null)
                                onNext4.call(a4);
                        }
                    });

            // zip pairs items by position: the nth combined value uses the nth item of every
            // source. For example, sources emitting 1, 3, 2 and 2 items give one combined value. A
            // source that finishes without emitting means no value reaches callback.onSuccess.
            return Observable.zip(observable_1, observable_2, observable_3, observable_4, new Func4<A1, A2, A3, A4, T>() {
                @Override
                public T call(A1 a1, A2 a2, A3 a3, A4 a4) {
                    // With no combiner set, the combined value is null, and that null is still
                    // passed to callback.onSuccess.
                    T t = null;
                    if (null != combiner)
                        t = combiner.call(a1, a2, a3, a4);
                    return t;
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            if (null != loadingView) loadingView.showLoading();
                            if (null != loadingView) loadingView.showTitle(loadingTitle);
                            if (null != loadingView) loadingView.showMessage(loadingMessage);
                            if (onStart != null) onStart.call();
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
        // Reached only when at least one of the four observables is null, because the branch above
        // returns in every case.
        Logger.error("初始化observable错误", "observable == null");
        return null;
    }

    /**
     * Collects the four sources and the optional settings. The constructor is private, so of is
     * the only way to create one.
     */
    public static final class Builder<A1, A2, A3, A4, T> {

        /**
         * Only checked for null in subscribe; a null class makes subscribe return null without
         * building a request.
         */
        private Class<T> responseClass = null;
        private Observable<A1> observable1 = null;
        private Observable<A2> observable2 = null;
        private Observable<A3> observable3 = null;
        private Observable<A4> observable4 = null;
        private Action0 onStart = null;
        private Action1<A1> onNext1 = null;
        private Action1<A2> onNext2 = null;
        private Action1<A3> onNext3 = null;
        private Action1<A4> onNext4 = null;
        private Func4<A1, A2, A3, A4, T> combiner = null;
        private HttpSubscriber<T> callback = null;
        private LoadingView loadingView = null;
        private String loadingTitle = null;
        private String loadingMessage = null;

        private Builder(Observable<A1> observable1,
                        Observable<A2> observable2,
                        Observable<A3> observable3,
                        Observable<A4> observable4,
                        Class<T> responseClass) {
            this.observable1 = observable1;
            this.observable2 = observable2;
            this.observable3 = observable3;
            this.observable4 = observable4;
            this.responseClass = responseClass;
        }

        /**
         * The type parameters are inferred from the arguments, so the responseClass argument fixes
         * T for the callback and combiner.
         */
        public static <A1, A2, A3, A4, T> Builder<A1, A2, A3, A4, T> of(
                Observable<A1> observable1,
                Observable<A2> observable2,
                Observable<A3> observable3,
                Observable<A4> observable4,
                Class<T> responseClass) {
            return new Builder<>(observable1, observable2, observable3, observable4, responseClass);
        }

        public Builder<A1, A2, A3, A4, T> setOnStart(Action0 onStart) {
            this.onStart = onStart;
            return this;
        }

        public Builder<A1, A2, A3, A4, T> setOnNext1(Action1<A1> onNext1) {
            this.onNext1 = onNext1;
            return this;
        }

        public Builder<A1, A2, A3, A4, T> setOnNext2(Action1<A2> onNext2) {
            this.onNext2 = onNext2;
            return this;
        }

        public Builder<A1, A2, A3, A4, T> setOnNext3(Action1<A3> onNext3) {
            this.onNext3 = onNext3;
            return this;
        }

        public Builder<A1, A2, A3, A4, T> setOnNext4(Action1<A4> onNext4) {
            this.onNext4 = onNext4;
            return this;
        }

        public Builder<A1, A2, A3, A4, T> setCombiner(Func4<A1, A2, A3, A4, T> combiner) {
            this.combiner = combiner;
            return this;
        }

        public Builder<A1, A2, A3, A4, T> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder<A1, A2, A3, A4, T> setLoadingTitle(String loadingTitle) {
            this.loadingTitle = loadingTitle;
            return this;
        }

        public Builder<A1, A2, A3, A4, T> setLoadingMessage(String loadingMessage) {
            this.loadingMessage = loadingMessage;
            return this;
        }

        public Builder<A1, A2, A3, A4, T> setCallback(HttpSubscriber<T> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Private, so a request is only ever built and subscribed together through subscribe.
         */
        private ZipRequest<A1, A2, A3, A4, T> build() {
            return new ZipRequest<>(this);
        }

        /**
         * Each call builds a new ZipRequest and subscribes to the four sources again.
         */
        public Subscription subscribe() {
            if (null == responseClass)
                return null;
            return build().subscribe();
        }
    }
}
