/*
 * Runs four Observables of different types in sequence behind a single loading view. The Builder
 * receives the four sources in create() and, optionally, one nextAction hook per source, a start
 * action, a loading view, a tag and a message. subscribe() builds a ZipRequest4 and calls
 * execute(). execute() wraps each source so that its items reach its own hook on the main thread,
 * then concatenates all four in order. The loading view is shown when the combined chain is
 * subscribed and dismissed when the fourth source completes, or at the first error. That error
 * goes to an HttpSubscriber that logs it. The subscriber's success callback ignores items, so
 * results must be read through the hooks.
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
public class ZipRequest4<A1, A2, A3, A4> {

    /**
     * Order matters: concat subscribes each source only after the previous one has completed.
     */
    private Observable<A1> observable1;
    private Observable<A2> observable2;
    private Observable<A3> observable3;
    private Observable<A4> observable4;

    private Action0 startAction;

    /**
     * Optional per-source hooks on the main thread. A null hook means that source's items are not
     * handled.
     */
    private Action1<A1> nextAction1;
    private Action1<A2> nextAction2;
    private Action1<A3> nextAction3;
    private Action1<A4> nextAction4;

    private LoadingView loadingView;
    private String tag;
    private String loadingMessage;

    /**
     * Created in each execute() with an empty onSuccess, so only its inherited onError logging has
     * any effect.
     */
    private HttpSubscriber<Object> noopCallback;

    private ZipRequest4(Builder<A1, A2, A3, A4> builder) {
        observable1 = builder.observable1;
        observable2 = builder.observable2;
        observable3 = builder.observable3;
        observable4 = builder.observable4;

        startAction = builder.startAction;

        nextAction1 = builder.nextAction1;
        nextAction2 = builder.nextAction2;
        nextAction3 = builder.nextAction3;
        nextAction4 = builder.nextAction4;

        loadingView = builder.loadingView;
        tag = builder.tag;

        loadingMessage = builder.loadingMessage;
    }

    private Subscription execute() {
        // Any null source stops the request: an error is logged and subscribe() returns null.
        // Unlike ObservableRequest, no callback is checked.
        if (null == observable1 || null == observable2|| null == observable3 || null == observable4) {
            Logger.error("初始化observable错误","observable == null");
            return null;
        }
        // A null or empty message is replaced by the default loading text.
        if (TextUtils.isEmpty(loadingMessage)) {
            loadingMessage = "加载中，请稍候……";
        }
        noopCallback = new HttpSubscriber<Object>() {
            @Override
            public void onSuccess(Object o) {

            }
        };
        // Typed as Object because items of four different element types pass through the same
        // observer.
        Observer<Object> subscriber = new Observer<Object>() {
            @Override
            public void onCompleted() {
                // Reached once, after the fourth source completes. The view is dismissed only if
                // it is still showing.
                if (loadingView != null && loadingView.isShowing()) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The view is dismissed even if not showing. Sources after the failing one are
                // never subscribed, and their hooks never run.
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                noopCallback.onError(e);
            }

            @Override
            public void onNext(Object o) {
                // Gets every item after its source hook has run, and the callback discards it.
                noopCallback.onSuccess(o);
            }
        };
        // Raw Observable types let the four differently typed sources, each carrying its own
        // nextAction hook, be passed together into Observable.concat below.
        Observable mObservable1 = observable1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<A1>() {
                    // The observeOn above puts this hook on the main thread. The preceding
                    // subscribeOn(io) runs the source itself on an io thread.
                    @Override
                    public void call(A1 a1) {
                        if (nextAction1 != null) {
                            nextAction1.call(a1);
                        }
                    }
                });
        // Second source, wrapped the same way with nextAction2.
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
        // Third source, wrapped the same way with nextAction3.
        Observable mObservable3 = observable3.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<A3>() {
                    @Override
                    public void call(A3 a3) {
                        if (nextAction3 != null) {
                            nextAction3.call(a3);
                        }
                    }
                });
        // Fourth source, wrapped the same way with nextAction4. It completes the stream.
        Observable mObservable4 = observable4.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<A4>() {
                    @Override
                    public void call(A4 a4) {
                        if (nextAction4 != null) {
                            nextAction4.call(a4);
                        }
                    }
                });
        // Source order is kept. For example, if the first source fails after the second has been
        // configured, only nextAction1 may have run, the view is dismissed, and sources two to
        // four are never requested.
        return Observable.concat(mObservable1, mObservable2, mObservable3, mObservable4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // Runs once when subscribe() is called, moved to the main thread by the
                    // subscribeOn after it. It shows the view, sets the title and message, then
                    // calls startAction, all before the first source is subscribed.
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
     * Fluent builder. All four sources come from create(), and each setter is optional and returns
     * this builder.
     */
    public final static class Builder<A1, A2, A3, A4> {

        private Action0 startAction;

        private Action1<A1> nextAction1;
        private Action1<A2> nextAction2;
        private Action1<A3> nextAction3;
        private Action1<A4> nextAction4;

        private Observable<A1> observable1;
        private Observable<A2> observable2;
        private Observable<A3> observable3;
        private Observable<A4> observable4;

        private LoadingView loadingView;
        private String tag;

        private String loadingMessage;

        /**
         * Sources are stored without checks, and nulls are caught only in execute().
         */
        private Builder(Observable<A1> observable1, Observable<A2> observable2, Observable<A3> observable3, Observable<A4> observable4) {
            this.observable1 = observable1;
            this.observable2 = observable2;
            this.observable3 = observable3;
            this.observable4 = observable4;
        }

        public static <A1, A2, A3, A4> Builder<A1, A2, A3, A4> create(Observable<A1> observable1, Observable<A2> observable2, Observable<A3> observable3, Observable<A4> observable4) {
            return new Builder<>(observable1, observable2, observable3, observable4);
        }

        public Builder<A1, A2, A3, A4> setStartAction(Action0 startAction) {
            this.startAction = startAction;
            return this;
        }

        public Builder<A1, A2, A3, A4> setNextAction1(Action1<A1> nextAction1) {
            this.nextAction1 = nextAction1;
            return this;
        }

        public Builder<A1, A2, A3, A4> setNextAction2(Action1<A2> nextAction2) {
            this.nextAction2 = nextAction2;
            return this;
        }

        public Builder<A1, A2, A3, A4> setNextAction3(Action1<A3> nextAction3) {
            this.nextAction3 = nextAction3;
            return this;
        }

        public Builder<A1, A2, A3, A4> setNextAction4(Action1<A4> nextAction4) {
            this.nextAction4 = nextAction4;
            return this;
        }

        public Builder<A1, A2, A3, A4> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder<A1, A2, A3, A4> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder<A1, A2, A3, A4> setLoadingMessage(String message) {
            this.loadingMessage = message;
            return this;
        }

        private ZipRequest4<A1, A2, A3, A4> build() {
            return new ZipRequest4<>(this);
        }

        /**
         * The only entry point. Each call builds a fresh ZipRequest4 from the builder's current
         * values and returns its Subscription, or null when a source is missing.
         */
        public Subscription subscribe(){
            return build().execute();
        }
    }
}
