/*
 * Runs two Observables of different types concurrently and subscribes to their merged output,
 * configured through a builder. Each source works on the io scheduler and hands each value to an
 * optional per-source action on the main thread. The optional LoadingView is shown on subscription
 * and dismissed when both finish or either fails. The internal callback ignores successful values,
 * so results reach the caller only through setOnNext1 and setOnNext2.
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
 * 功能描述: 主要对外提供两个observable，合并后统一订阅
 */
public class ZipTwo<A1, A2> {

    private Observable<A1> observable1;
    private Observable<A2> observable2;
    private Action0 startAction;
    private Action1<A1> onNext1;
    private Action1<A2> onNext2;
    private LoadingView dialog;
    private String title;
    private String message;
    /**
     * Assigned in execute(), not by the builder.
     */
    private HttpSubscriber<Object> callback;

    private ZipTwo(final ZipTwoBuilder<A1, A2> builder) {
        this.observable1 = builder.observable1;
        this.observable2 = builder.observable2;
        this.startAction = builder.startAction;
        this.onNext1 = builder.onNext1;
        this.onNext2 = builder.onNext2;
        this.dialog = builder.dialog;
        this.title = builder.title;
        this.message = builder.message;
    }

    /**
     * Needs both sources non-null; otherwise it logs an error and returns null, so the caller must
     * null-check the result.
     */
    private Subscription execute() {
        if (null != this.observable1 && null != this.observable2) {

            // Only the message is defaulted; a null title is forwarded to showTitle unchanged.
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
                // Runs once, after both sources have completed; the isShowing check avoids
                // dismissing an already closed view.
                @Override
                public void onCompleted() {
                    if (null != dialog && dialog.isShowing()) dialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    // Dismisses unconditionally; an error from either source ends the merged
                    // stream and drops the other source.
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

            //任务合并
            return Observable.merge(observable1, observable2)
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
     * Mutable builder; each execute() call creates a new ZipTwo from the current settings.
     */
    public final static class ZipTwoBuilder<A1, A2> {
        private Observable<A1> observable1;
        private Observable<A2> observable2;
        private Action0 startAction;
        private Action1<A1> onNext1;
        private Action1<A2> onNext2;
        private LoadingView dialog;
        private String title;
        private String message;

        private ZipTwoBuilder(Observable<A1> observable1, Observable<A2> observable2) {
            this.observable1 = observable1;
            this.observable2 = observable2;
        }

        /**
         * Stores both sources unchecked; execute() performs the null test.
         */
        public static <A1, A2> ZipTwoBuilder<A1, A2> from(Observable<A1> observable1, Observable<A2> observable2) {
            return new ZipTwoBuilder<>(observable1, observable2);
        }

        public ZipTwoBuilder<A1, A2> setStartAction(Action0 startAction) {
            this.startAction = startAction;
            return this;
        }

        public ZipTwoBuilder<A1, A2> setOnNext1(Action1<A1> onNext1) {
            this.onNext1 = onNext1;
            return this;
        }

        public ZipTwoBuilder<A1, A2> setOnNext2(Action1<A2> onNext2) {
            this.onNext2 = onNext2;
            return this;
        }

        public ZipTwoBuilder<A1, A2> setDialog(LoadingView dialog) {
            this.dialog = dialog;
            return this;
        }

        public ZipTwoBuilder<A1, A2> setTitle(String title) {
            this.title = title;
            return this;
        }

        public ZipTwoBuilder<A1, A2> setMessage(String message) {
            this.message = message;
            return this;
        }

        private ZipTwo<A1, A2> build() {
            return new ZipTwo<>(this);
        }

        public Subscription execute() {
            return build().execute();
        }
    }
}
