/*
 * Runs two Observables of different types one after the other under a single loading view. The
 * Builder collects both sources, one nextAction hook per source and UI settings. subscribe()
 * creates a ZipRequest2 and calls execute(). execute() wraps each source so that its items reach
 * its own hook on the main thread, concatenates the two, and shows the loading view when the
 * combined chain is subscribed. The view is dismissed once both sources complete, or at the first
 * error, which then goes to a logging HttpSubscriber. Results are handled only by the hooks,
 * because the final success callback ignores its items.
 */
package com.raltedor.retrofit2.adapter.zip2;

import android.text.TextUtils;

import com.raltedor.retrofit2.adapter.HttpSubscriber;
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
 * Retrofit + RxAndroid 合并请求
 * 各接口的成功回调处理，需自行设置回调
 */
public class ZipRequest2<A1, A2> {

    /**
     * Sources run in this order: the second is subscribed only after the first completes.
     */
    private Observable<A1> observable1;
    private Observable<A2> observable2;

    private Action0 startAction;

    /**
     * Per-source item hooks, called on the main thread. Each may be null, in which case that
     * source's items are passed on without handling.
     */
    private Action1<A1> nextAction1;
    private Action1<A2> nextAction2;

    private LoadingView loadingView;
    private String tag;

    private String loadingMessage;

    /**
     * Created in execute() with an empty onSuccess, so only its inherited onError does work for
     * this request.
     */
    private HttpSubscriber<Object> noopCallback;

    private ZipRequest2(Builder<A1, A2> builder) {
        observable1 = builder.observable1;
        observable2 = builder.observable2;

        startAction = builder.startAction;

        nextAction1 = builder.nextAction1;
        nextAction2 = builder.nextAction2;

        loadingView = builder.loadingView;
        tag = builder.tag;

        loadingMessage = builder.loadingMessage;
    }

    /**
     * Returns null and subscribes nothing if either source is null. No callback is required,
     * because results go through the nextAction hooks.
     */
    private Subscription execute() {
        if (null == observable1 || null == observable2) {
            Logger.error("初始化observable错误","observable == null");
            return null;
        }
        // A null or empty message is replaced by the default text shown in the loading view.
        if (TextUtils.isEmpty(loadingMessage)) {
            loadingMessage = "加载中，请稍候……";
        }
        noopCallback = new HttpSubscriber<Object>() {
            @Override
            public void onSuccess(Object o) {

            }
        };
        // Typed as Object because the concatenated stream mixes the element types of both sources.
        Observer<Object> subscriber = new Observer<Object>() {
            @Override
            public void onCompleted() {
                // Fires once, after the second source completes, and closes the loading view if it
                // is showing.
                if (loadingView != null && loadingView.isShowing()) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The view is closed without an isShowing check, and concat does not subscribe any
                // later source after an error.
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                noopCallback.onError(e);
            }

            @Override
            public void onNext(Object o) {
                // Every item from both sources arrives here after its hook has run, and the
                // callback discards it.
                noopCallback.onSuccess(o);
            }
        };
        // Raw Observable types let each typed source, carrying its own nextAction hook, be passed
        // into the combined Observable.concat call below.
        Observable mObservable1 = observable1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<A1>() {
                    // The hook runs on the main thread because of the observeOn above. The io
                    // subscribeOn closest to the source decides where the request itself runs.
                    @Override
                    public void call(A1 a1) {
                        if (nextAction1 != null) {
                            nextAction1.call(a1);
                        }
                    }
                });
        // Same wrapping for the second source, with nextAction2 as its hook.
        Observable mObservable2 = observable2.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<A2>() {
                    @Override
                    public void call(A2 a2) {
                        if (nextAction2 != null) {
                            nextAction2.call(a2);
                        }
                    }
                });
        // concat keeps source order. For example, if each source emits one response, nextAction1
        // runs, then nextAction2, and then onCompleted dismisses the view.
        return Observable.concat(mObservable1, mObservable2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // Runs once for the combined chain when subscribe() is called, on the main
                    // thread because of the subscribeOn that follows, and before either source is
                    // subscribed.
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
                .subscribe(subscriber);
    }

    /**
     * Fluent builder. Both sources are passed to create(), and every setter is optional.
     */
    public final static class Builder<A1, A2> {

        private Action0 startAction;

        private Action1<A1> nextAction1;
        private Action1<A2> nextAction2;

        private Observable<A1> observable1;
        private Observable<A2> observable2;

        private LoadingView loadingView;
        private String tag;

        private String loadingMessage;

        /**
         * A null source is accepted here and rejected only later, inside execute().
         */
        private Builder(Observable<A1> observable1,Observable<A2> observable2) {
            this.observable1 = observable1;
            this.observable2 = observable2;
        }

        public static <A1, A2> Builder<A1, A2> create(Observable<A1> observable1,Observable<A2> observable2) {
            return new Builder<>(observable1, observable2);
        }

        public Builder<A1, A2> setStartAction(Action0 startAction) {
            this.startAction = startAction;
            return this;
        }

        public Builder<A1, A2> setNextAction1(Action1<A1> nextAction1) {
            this.nextAction1 = nextAction1;
            return this;
        }

        public Builder<A1, A2> setNextAction2(Action1<A2> nextAction2) {
            this.nextAction2 = nextAction2;
            return this;
        }

        public Builder<A1, A2> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder<A1, A2> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder<A1, A2> setLoadingMessage(String message) {
            this.loadingMessage = message;
            return this;
        }

        private ZipRequest2<A1, A2> build() {
            return new ZipRequest2<>(this);
        }

        /**
         * The only entry point. Each call builds a new ZipRequest2 from the current builder values
         * and returns null when a source is missing.
         */
        public Subscription subscribe(){
            return build().execute();
        }
    }
}
