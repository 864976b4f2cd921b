/*
 * Runs four Observables of different types at the same time and subscribes to them as one merged
 * stream set up through a builder. Each source does its work on the io scheduler and hands each
 * value to its own optional onNext action on the main thread. The merged stream shows an optional
 * LoadingView and runs the start action when subscription begins, then dismisses the view once all
 * four complete or any one fails. Per-source values reach the caller only through those onNext
 * actions, because the internal callback's onSuccess is empty.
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
 * 功能描述: 主要对外提供四个observable，合并后统一订阅
 */
public class ZipFour<A1, A2, A3, A4> {

    private Observable<A1> observable1;
    private Observable<A2> observable2;
    private Observable<A3> observable3;
    private Observable<A4> observable4;
    private Action0 startAction;
    private Action1<A1> onNext1;
    private Action1<A2> onNext2;
    private Action1<A3> onNext3;
    private Action1<A4> onNext4;
    /**
     * Optional; every use is null-checked, so without it no loading UI appears.
     */
    private LoadingView dialog;
    private String title;
    private String message;
    /**
     * Not taken from the builder; execute() creates it, so it stays null until then.
     */
    private HttpSubscriber<Object> callback;

    private ZipFour(final ZipFourBuilder<A1, A2, A3, A4> builder) {
        this.observable1 = builder.observable1;
        this.observable2 = builder.observable2;
        this.observable3 = builder.observable3;
        this.observable4 = builder.observable4;
        this.startAction = builder.startAction;
        this.onNext1 = builder.onNext1;
        this.onNext2 = builder.onNext2;
        this.onNext3 = builder.onNext3;
        this.onNext4 = builder.onNext4;
        this.dialog = builder.dialog;
        this.title = builder.title;
        this.message = builder.message;
    }

    /**
     * Requires all four sources to be non-null; otherwise it logs one error and returns null
     * without subscribing, so callers must null-check the returned Subscription.
     */
    private Subscription execute() {
        if (null != this.observable1 && null != this.observable2 && null != this.observable3 && null != this.observable4) {

            // Only the message gets a default; a null title is passed to showTitle as it is.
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
                    // Completion dismisses the dialog when it is set and showing.
                    if (null != dialog && dialog.isShowing()) dialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    // Dismissed without the isShowing check used on completion; merge reports the
                    // first error from any source and stops, so later values from the others are
                    // not delivered.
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

            //任务四
            observable4 = observable4
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<A4>() {
                        @Override
                        public void call(A4 a4) {
                            if (null != onNext4) onNext4.call(a4);
                        }
                    });

            //任务合并
            return Observable.merge(observable1, observable2, observable3, observable4)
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
     * Mutable settings holder; execute() is its only public way to run, and each call builds a new
     * ZipFour from the current fields.
     */
    public final static class ZipFourBuilder<A1, A2, A3, A4> {
        private Observable<A1> observable1;
        private Observable<A2> observable2;
        private Observable<A3> observable3;
        private Observable<A4> observable4;
        private Action0 startAction;
        private Action1<A1> onNext1;
        private Action1<A2> onNext2;
        private Action1<A3> onNext3;
        private Action1<A4> onNext4;
        private LoadingView dialog;
        private String title;
        private String message;

        private ZipFourBuilder(Observable<A1> observable1, Observable<A2> observable2, Observable<A3> observable3, Observable<A4> observable4) {
            this.observable1 = observable1;
            this.observable2 = observable2;
            this.observable3 = observable3;
            this.observable4 = observable4;
        }

        /**
         * Takes all four sources up front without checking them; the null test happens in
         * execute().
         */
        public static <A1, A2, A3, A4> ZipFourBuilder<A1, A2, A3, A4> from(Observable<A1> observable1, Observable<A2> observable2, Observable<A3> observable3, Observable<A4> observable4) {
            return new ZipFourBuilder<>(observable1, observable2, observable3, observable4);
        }

        public ZipFourBuilder<A1, A2, A3, A4> setStartAction(Action0 startAction) {
            this.startAction = startAction;
            return this;
        }

        /**
         * Optional; called once for each value of the first source, before the merged subscriber
         * sees that value.
         */
        public ZipFourBuilder<A1, A2, A3, A4> setOnNext1(Action1<A1> onNext1) {
            this.onNext1 = onNext1;
            return this;
        }

        public ZipFourBuilder<A1, A2, A3, A4> setOnNext2(Action1<A2> onNext2) {
            this.onNext2 = onNext2;
            return this;
        }

        public ZipFourBuilder<A1, A2, A3, A4> setOnNext3(Action1<A3> onNext3) {
            this.onNext3 = onNext3;
            return this;
        }

        public ZipFourBuilder<A1, A2, A3, A4> setOnNext4(Action1<A4> onNext4) {
            this.onNext4 = onNext4;
            return this;
        }

        public ZipFourBuilder<A1, A2, A3, A4> setDialog(LoadingView dialog) {
            this.dialog = dialog;
            return this;
        }

        public ZipFourBuilder<A1, A2, A3, A4> setTitle(String title) {
            this.title = title;
            return this;
        }

        public ZipFourBuilder<A1, A2, A3, A4> setMessage(String message) {
            this.message = message;
            return this;
        }

        private ZipFour<A1, A2, A3, A4> build() {
            return new ZipFour<>(this);
        }

        public Subscription execute() {
            return build().execute();
        }
    }
}
