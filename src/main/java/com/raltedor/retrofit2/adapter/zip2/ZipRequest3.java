/*
 * Runs three Observables of different types one after another under a single loading view. The
 * Builder takes the three sources in create(), plus optional per-source nextAction hooks, a start
 * action and loading view settings. subscribe() builds a ZipRequest3 and calls execute().
 * execute() wraps each source so that its items reach the matching hook on the main thread and
 * then chains the three with concat. The loading view appears when the combined chain is
 * subscribed and is dismissed after the third source completes, or at the first error. Errors are
 * then logged by an HttpSubscriber whose success callback ignores items, so results are consumed
 * only through the hooks.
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
public class ZipRequest3<A1, A2, A3> {

    /**
     * Kept in order: concat subscribes observable2 only after observable1 completes, and
     * observable3 only after observable2 completes.
     */
    private Observable<A1> observable1;
    private Observable<A2> observable2;
    private Observable<A3> observable3;

    private Action0 startAction;

    /**
     * Optional hooks, one per source. A null hook lets that source's items pass without handling.
     */
    private Action1<A1> nextAction1;
    private Action1<A2> nextAction2;
    private Action1<A3> nextAction3;

    private LoadingView loadingView;
    private String tag;
    private String loadingMessage;

    /**
     * Built in execute(). Its onSuccess is empty, so only the inherited error logging is used.
     */
    private HttpSubscriber<Object> noopCallback;

    private ZipRequest3(Builder<A1, A2, A3> builder) {
        observable1 = builder.observable1;
        observable2 = builder.observable2;
        observable3 = builder.observable3;

        startAction = builder.startAction;

        nextAction1 = builder.nextAction1;
        nextAction2 = builder.nextAction2;
        nextAction3 = builder.nextAction3;

        loadingView = builder.loadingView;
        tag = builder.tag;

        loadingMessage = builder.loadingMessage;
    }

    private Subscription execute() {
        // All three sources must be non-null, otherwise an error is logged and subscribe() returns
        // null. No result callback is needed here.
        if (null == observable1 || null == observable2|| null == observable3) {
            Logger.error("初始化observable错误","observable == null");
            return null;
        }
        // A null or empty loading message is replaced by the default text.
        if (TextUtils.isEmpty(loadingMessage)) {
            loadingMessage = "加载中，请稍候……";
        }
        noopCallback = new HttpSubscriber<Object>() {
            @Override
            public void onSuccess(Object o) {

            }
        };
        // Typed as Object because the stream carries items of all three element types.
        Observer<Object> subscriber = new Observer<Object>() {
            @Override
            public void onCompleted() {
                // Called once, after the third source completes. The view is closed only if it is
                // showing.
                if (loadingView != null && loadingView.isShowing()) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The view is closed whatever its state, and no source after the failing one is
                // subscribed.
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                noopCallback.onError(e);
            }

            @Override
            public void onNext(Object o) {
                // Receives each item after its hook and ignores it.
                noopCallback.onSuccess(o);
            }
        };
        // Raw Observable types let the three differently typed sources, each carrying its own
        // nextAction hook, be passed together into Observable.concat below.
        Observable mObservable1 = observable1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<A1>() {
                    // Runs on the main thread because of observeOn. The first subscribeOn(io)
                    // keeps the network work off the main thread.
                    @Override
                    public void call(A1 a1) {
                        if (nextAction1 != null) {
                            nextAction1.call(a1);
                        }
                    }
                });
        // Second source, wrapped the same way with nextAction2. It starts only after the first
        // source completes.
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
        // Third source, wrapped the same way with nextAction3. It is the last to run.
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
        // Items keep source order. For example, if the sources emit 1, 2 and 1 items, the hooks
        // run as nextAction1 once, nextAction2 twice and nextAction3 once, and then onCompleted
        // fires.
        return Observable.concat(mObservable1, mObservable2, mObservable3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    // Runs once at subscription, on the main thread because of the subscribeOn
                    // below: it shows the view, sets the title to the tag and the message, then
                    // calls startAction.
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
     * Fluent builder. create() takes all three sources, and each setter is optional and returns
     * the same builder.
     */
    public final static class Builder<A1, A2, A3> {

        private Action0 startAction;

        private Action1<A1> nextAction1;
        private Action1<A2> nextAction2;
        private Action1<A3> nextAction3;

        private Observable<A1> observable1;
        private Observable<A2> observable2;
        private Observable<A3> observable3;

        private LoadingView loadingView;
        private String tag;

        private String loadingMessage;

        /**
         * Null sources are stored as given, and execute() is where they are checked.
         */
        private Builder(Observable<A1> observable1, Observable<A2> observable2, Observable<A3> observable3) {
            this.observable1 = observable1;
            this.observable2 = observable2;
            this.observable3 = observable3;
        }

        public static <A1, A2, A3> Builder<A1, A2, A3> create(Observable<A1> observable1,Observable<A2> observable2,Observable<A3> observable3) {
            return new Builder<>(observable1, observable2, observable3);
        }

        public Builder<A1, A2, A3> setStartAction(Action0 startAction) {
            this.startAction = startAction;
            return this;
        }

        public Builder<A1, A2, A3> setNextAction1(Action1<A1> nextAction1) {
            this.nextAction1 = nextAction1;
            return this;
        }

        public Builder<A1, A2, A3> setNextAction2(Action1<A2> nextAction2) {
            this.nextAction2 = nextAction2;
            return this;
        }

        public Builder<A1, A2, A3> setNextAction3(Action1<A3> nextAction3) {
            this.nextAction3 = nextAction3;
            return this;
        }

        public Builder<A1, A2, A3> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder<A1, A2, A3> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder<A1, A2, A3> setLoadingMessage(String message) {
            this.loadingMessage = message;
            return this;
        }

        private ZipRequest3<A1, A2, A3> build() {
            return new ZipRequest3<>(this);
        }

        /**
         * The only entry point. It builds a new ZipRequest3 from the current values on every call
         * and returns its Subscription, or null when a source is null.
         */
        public Subscription subscribe(){
            return build().execute();
        }
    }
}
