/*
 * Runs a result Observable, and when it fails with an HttpException, runs a separate source
 * Observable and subscribes to the result again. If a RetryMapper is set, it first turns the
 * source's item into a new result Observable. The Builder gathers the two Observables, the hooks,
 * loading view, texts and retry count, and execute() builds a RetryRequest and subscribes at once.
 * The result field is the state shared across attempts: the retry path overwrites it and each
 * resubscription reads it again. The subscription runs on io, while the loading view, hooks and
 * callback run on the main thread.
 */
package com.raltedor.retrofit2.adapter.retry;

import android.text.TextUtils;

import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.exception.HttpException;
import com.raltedor.retrofit2.logger.Logger;
import com.raltedor.retrofit2.ui.LoadingView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class RetryRequest<T, A> {

    private Observable<T> source;
    private Observable<A> result;
    /**
     * Number of HttpException retries allowed before the error reaches the callback. The default
     * is 3, but the Builder's value always replaces it.
     */
    private int retryCount = 3;
    private Action0 onStart;
    private Action1<A> onResult;
    private HttpSubscriber<A> callback;
    private RetryMapper<T, A> mapper;
    private LoadingView loadingView;
    private String tag;
    private String loadingText;

    private RetryRequest(Builder<T, A> builder) {
        source = builder.source;
        result = builder.result;
        onStart = builder.onStart;
        mapper = builder.mapper;
        onResult = builder.onResult;
        loadingView = builder.loadingView;
        tag = builder.tag;
        loadingText = builder.loadingText;
        retryCount = builder.retryCount;
        callback = builder.callback;
    }

    /**
     * Returns null without subscribing when either Observable or the callback is missing.
     */
    private Subscription subscribe() {
        if (null == source || null == result) {
            Logger.error("初始化observable错误", "observable == null");
            return null;
        }
        if (null == callback) {
            Logger.error("初始化callback错误", "请实现：callback(new HttpCallback())方法");
            return null;
        }
        if (TextUtils.isEmpty(loadingText)) {
            loadingText = "加载中，请稍候……";
        }
        Observer<A> subscriber = new Observer<A>() {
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
            public void onNext(A t) {
                callback.onSuccess(t);
            }
        };
        // The chain starts from just(null) and reads the result field inside flatMap instead of
        // subscribing to result directly. That way every resubscription by retryWhen picks up
        // whatever Observable the retry path last stored in result.
        return Observable.just(null)
                .flatMap(new Func1<Object, Observable<A>>() {
                    @Override
                    public Observable<A> call(Object oldValue) {
                        return resolveResult(oldValue);
                    }

                    private Observable<A> resolveResult(Object oldValue) {
                        return result;
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> attempts) {
                        return retryOn(attempts);
                    }

                    /** Set on the failure after the last retry, which handleError passes on as the error. */
                    private boolean retriesUsed;

                    /**
                     * 捕获异常
                     */
                    private Observable<?> retryOn(Observable<? extends Throwable> attempts) {
                        // Pairs each failure with an attempt number from 1 to retryCount + 1. With
                        // retryCount = 3, failures 1 to 3 leave retriesUsed false and rerun the
                        // source, and failure 4 sets it true and is passed on as the error, so the
                        // callback sees at most four failed attempts. With retryCount = 0 the
                        // first failure ends the request.
                        return attempts
                                .zipWith(Observable.range(1, retryCount + 1), new Func2<Throwable, Integer, Throwable>() {
                                    @Override
                                    public Throwable call(Throwable throwable, Integer attemptCount) {
                                        retriesUsed = attemptCount > retryCount;
                                        return throwable;
                                    }
                                })
                                .flatMap(new Func1<Throwable, Observable<?>>() {
                                    @Override
                                    public Observable<?> call(Throwable throwable) {
                                        return handleError(throwable);
                                    }

                                    /**
                                     * 处理异常
                                     */
                                    private Observable<?> handleError(Throwable throwable) {
                                        // on an HttpException, run the source again and rebuild the result from it
                                        if (throwable instanceof HttpException && !retriesUsed) {
                                            // The source's item reaches doOnNext, which stores the
                                            // mapped Observable in result, before that same item
                                            // reaches retryWhen and triggers the resubscription,
                                            // so the new attempt already sees the new result.
                                            // Without a mapper the source still runs but the old
                                            // result is reused. If the source itself fails,
                                            // retryWhen passes that error on and the request ends.
                                            return source.doOnNext(new Action1<T>() {
                                                @Override
                                                public void call(T t) {
                                                    // map the source task resolve to result task
                                                    if (mapper != null) {
                                                        result = mapper.apply(t);
                                                    }
                                                }
                                            });
                                        }
                                        // Any other throwable, and the HttpException after the last
                                        // retry, ends the request with that error.
                                        return Observable.error(throwable);
                                    }

                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the main thread because of the subscribeOn(mainThread) that
                        // follows this step, before the upstream subscription moves to io.
                        if (null != loadingView) loadingView.showLoading();// 显示进度条
                        if (null != loadingView) loadingView.showTitle(tag);// 显示标题
                        if (null != loadingView) loadingView.showMessage(loadingText);// 设置进度框文字
                        if (null != onStart) onStart.call();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<A>() {
                    @Override
                    public void call(A a) {
                        // Runs on the main thread before the subscriber's onNext, so onResult sees
                        // each result ahead of the callback's onSuccess.
                        if (null != onResult) onResult.call(a);
                    }
                })
                .subscribe(subscriber);
    }

    public final static class Builder<T, A> {
        private Observable<A> result;
        private Observable<T> source;
        private int retryCount = 3;
        private Action0 onStart;
        private Action1<A> onResult;
        private HttpSubscriber<A> callback;
        private RetryMapper<T, A> mapper;
        private LoadingView loadingView;
        private String tag;
        private String loadingText;

        /**
         * Note the argument order: result comes first, then the source used for retries, and
         * create() keeps the same order.
         */
        private Builder(Observable<A> result, Observable<T> source) {
            this.result = result;
            this.source = source;
        }

        public static <T, A> Builder<T, A> create(Observable<A> result, Observable<T> source) {
            return new Builder<>(result, source);
        }

        public Builder<T, A> setOnStart(Action0 onStart) {
            this.onStart = onStart;
            return this;
        }

        public Builder<T, A> setMapper(RetryMapper<T, A> mapper) {
            this.mapper = mapper;
            return this;
        }

        public Builder<T, A> setOnResult(Action1<A> onResult) {
            this.onResult = onResult;
            return this;
        }


        public Builder<T, A> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder<T, A> setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder<T, A> setLoadingText(String loadingText) {
            this.loadingText = loadingText;
            return this;
        }

        public Builder<T, A> setCallback(HttpSubscriber<A> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Zero means the first HttpException ends the request. The value sets the length of the
         * attempt range in retryOn.
         */
        public Builder<T, A> setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }


        private RetryRequest<T, A> build() {
            return new RetryRequest<>(this);
        }

        /**
         * Builds a fresh RetryRequest on each call, so the retry count and mapper are fixed at
         * that moment.
         */
        public Subscription execute() {
            return build().subscribe();
        }

    }

}
