/*
 * Runs three Observables of different types concurrently and subscribes to their merged output,
 * configured through a builder. Each source works on the io scheduler and passes each value to its
 * own optional onNext action on the main thread. Subscribing shows an optional LoadingView and
 * runs the start action; the view is dismissed when all three finish or when any one fails. The
 * merged subscriber forwards values to an internal callback whose onSuccess is empty, so results
 * are seen only through the per-source actions.
 */
package com.raltedor.retrofit2.zip;

import android.text.TextUtils;

import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.logger.Logger;

import com.raltedor.retrofit2.ui.LoadingView;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * 功能描述: 主要对外提供三个observable，合并后统一订阅
 */
public class ZipThree<A1, A2, A3> {

    private Observable<A1> observable1;
    private Observable<A2> observable2;
    private Observable<A3> observable3;
    private Action0 startAction;
    private Action1<A1> onNext1;
    private Action1<A2> onNext2;
    private Action1<A3> onNext3;
    /**
     * Optional; each use is null-checked, so leaving it unset simply skips the loading UI.
     */
    private LoadingView dialog;
    private String title;
    private String message;
    /**
     * Built inside execute() rather than copied from the builder.
     */
    private HttpSubscriber<Object> callback;

    private ZipThree(final ZipThreeBuilder<A1, A2, A3> builder) {
        this.observable1 = builder.observable1;
        this.observable2 = builder.observable2;
        this.observable3 = builder.observable3;
        this.startAction = builder.startAction;
        this.onNext1 = builder.onNext1;
        this.onNext2 = builder.onNext2;
        this.onNext3 = builder.onNext3;
        this.dialog = builder.dialog;
        this.title = builder.title;
        this.message = builder.message;
    }

    /**
     * All three sources must be non-null; if any is missing, an error is logged and null is
     * returned with nothing subscribed.
     */
    private Subscription execute() {
        if (null != this.observable1 && null != this.observable2 && null != this.observable3) {

            // Defaults only the message; title is used as set, even when null.
            if (TextUtils.isEmpty(this.message)) {
                this.message = "加载中，请稍候……";
            }

            //初始化回调
            this.callback = new HttpSubscriber<Object>() {
                @Override
                public void onSuccess(Object obj) {
                }
            };

            //初始化订阅者
            Observer subscriber = new Observer<Object>() {
                @Override
                public void onCompleted() {
                    // Guards with isShowing so completion does not dismiss a view that is already
                    // closed.
                    if (null != dialog && dialog.isShowing()) dialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    // The first error from any source ends the merged stream, and merge drops the
                    // remaining sources, so this runs at most once.
                    if (null != dialog) dialog.dismiss();
                    callback.onError(e);
                }

                @Override
                public void onNext(Object obj) {
                    callback.onSuccess(obj);
                }
            };

            //任务一
            observable1 = observable1
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<A1>() {
                        @Override
                        public void call(A1 a1) {
                            if (null != onNext1) onNext1.call(a1);
                        }
                    });

            //任务二
            observable2 = observable2
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<A2>() {
                        @Override
                        public void call(A2 a2) {
                            if (null != onNext2) onNext2.call(a2);
                        }
                    });

            //任务三
            observable3 = observable3
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<A3>() {
                        @Override
                        public void call(A3 a3) {
                            if (null != onNext3) onNext3.call(a3);
                        }
                    });

            //任务合并
            return Observable.merge(observable1, observable2, observable3)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            if (null != dialog) dialog.showLoading();
                            if (null != dialog) dialog.showTitle(title);
                            if (null != dialog) dialog.showMessage(message);
                            if (null != startAction) startAction.call();
                        }
                    })
                    .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }

        Logger.error("初始化observable错误", "observable == null");
        return null;
    }

    /**
     * Builder whose public execute() is the only way to run; each call creates a new ZipThree from
     * the current settings.
     */
    public final static class ZipThreeBuilder<A1, A2, A3> {
        private Observable<A1> observable1;
        private Observable<A2> observable2;
        private Observable<A3> observable3;
        private Action0 startAction;
        private Action1<A1> onNext1;
        private Action1<A2> onNext2;
        private Action1<A3> onNext3;
        private LoadingView dialog;
        private String title;
        private String message;

        private ZipThreeBuilder(Observable<A1> observable1, Observable<A2> observable2, Observable<A3> observable3) {
            this.observable1 = observable1;
            this.observable2 = observable2;
            this.observable3 = observable3;
        }

        /**
         * Accepts the three sources without checking them; nulls are caught in execute().
         */
        public static <A1, A2, A3> ZipThreeBuilder<A1, A2, A3> from(Observable<A1> observable1, Observable<A2> observable2, Observable<A3> observable3) {
            return new ZipThreeBuilder<>(observable1, observable2, observable3);
        }

        public ZipThreeBuilder<A1, A2, A3> setStartAction(Action0 startAction) {
            this.startAction = startAction;
            return this;
        }

        /**
         * Optional; invoked for every value of the first source before the merged subscriber
         * receives it.
         */
        public ZipThreeBuilder<A1, A2, A3> setOnNext1(Action1<A1> onNext1) {
            this.onNext1 = onNext1;
            return this;
        }

        public ZipThreeBuilder<A1, A2, A3> setOnNext2(Action1<A2> onNext2) {
            this.onNext2 = onNext2;
            return this;
        }

        public ZipThreeBuilder<A1, A2, A3> setOnNext3(Action1<A3> onNext3) {
            this.onNext3 = onNext3;
            return this;
        }

        public ZipThreeBuilder<A1, A2, A3> setDialog(LoadingView dialog) {
            this.dialog = dialog;
            return this;
        }

        public ZipThreeBuilder<A1, A2, A3> setTitle(String title) {
            this.title = title;
            return this;
        }

        public ZipThreeBuilder<A1, A2, A3> setMessage(String message) {
            this.message = message;
            return this;
        }

        private ZipThree<A1, A2, A3> build() {
            return new ZipThree<>(this);
        }

        public Subscription execute() {
            return build().execute();
        }
    }
}
