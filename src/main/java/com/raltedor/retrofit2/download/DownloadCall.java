/*
 * Runs one file download as an RxJava subscription: the builder gathers the service class, a
 * DownloadService that issues the request, optional UI hooks and an optional callback, and build()
 * starts the call at once. execute() fills in a default title and message and creates the service
 * object of type T with a progress listener that forwards to the caller's listener and updates the
 * LoadingView in kilobytes. It then asks downloadService for the Observable, subscribes it on an
 * io thread and delivers results on the main thread, where the onNext action runs before the final
 * Observer.
 */
package com.raltedor.retrofit2.download;

import android.text.TextUtils;

import retrofit2.Response;
import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.logger.Logger;
import com.raltedor.retrofit2.manager.RetrofitManager;
import com.raltedor.retrofit2.transfer.progress2.ProgressListener;
import com.raltedor.retrofit2.ui.LoadingView;

import java.math.BigDecimal;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * Holds one configured download; instances are made only by DownloadCallBuilder.build(), which
 * executes them right after construction, so each field is copied from the builder once and read
 * during that single run.
 */
public class DownloadCall<T> {

    private Class<T> clazz;
    private ProgressListener progressListener;
    private DownloadService<T> downloadService;
    private rx.functions.Action0 onStart;
    private rx.functions.Action1<Response<ResponseBody>> onNext;
    private LoadingView loadingView;
    private String title;
    private String message;
    private HttpSubscriber<Response<ResponseBody>> callback;

    private DownloadCall(DownloadCallBuilder<T> builder) {
        this.clazz = builder.clazz;
        this.progressListener = builder.progressListener;
        this.downloadService = builder.downloadService;
        this.onStart = builder.onStart;
        this.onNext = builder.onNext;
        this.loadingView = builder.loadingView;
        this.title = builder.title;
        this.message = builder.message;
        this.callback = builder.callback;
    }

    /**
     * Returns null, after logging, when downloadService is missing or returns a null Observable;
     * otherwise returns the live Subscription, which the caller can unsubscribe to stop the
     * download and its callbacks.
     */
    private Subscription execute() {

        // TextUtils.isEmpty covers both null and "", so either value gets the default text.
        if (TextUtils.isEmpty(title)) {
            title = "文件下载";
        }

        if (TextUtils.isEmpty(message)) {
            message = "文件下载中，请稍候……";
        }

        // Final receiver: the loading view is dismissed on both completion and error, and every
        // response is passed to callback.onSuccess when a callback is set.
        Observer<Response<ResponseBody>> subscriber = new Observer<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> response) {
                handleResponse(response);
            }

            @Override
            public void onCompleted() {
                if (loadingView != null) loadingView.dismiss();
            }

            @Override
            public void onError(Throwable t) {
                if (loadingView != null) loadingView.dismiss();
                // The callback is optional: without one only the onNext action receives a result.
                if (callback != null) callback.onError(t);
            }

            private void handleResponse(Response<ResponseBody> response) {
                if (callback != null) callback.onSuccess(response);
            }
        };

        // The service object is created before the downloadService check, so it is built even when
        // execute then returns null; this listener is the only path by which progress reaches
        // progressListener and loadingView.
        T service = RetrofitManager.getInstance().createDownloadService(clazz, new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // The caller's listener gets every report unfiltered, including ones with a
                // non-positive total.
                if (progressListener != null) {
                    progressListener.onProgress(bytesRead, contentLength, done);
                }

                if (loadingView != null) {
                    // A non-positive total, such as an unknown length, or zero bytes read skips
                    // the view update so the view never shows 0 of an unknown size.
                    if (contentLength > 0 && bytesRead > 0) {
                        // Long division truncates before the BigDecimal is built: bytesRead 5000
                        // gives 5000/1024 = 4, so current is 4, and contentLength 20480 shows a
                        // total of 20; anything under 1024 bytes shows 0.
                        BigDecimal received = new BigDecimal(bytesRead / 1024L);
                        int current = received.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                        loadingView.showTotalKb((int) (contentLength / 1024L));
                        loadingView.showCurrentKb(current);
                    }
                }
            }
        });
        // On this path build() returns null, no loading view is shown and neither callback nor
        // onError is called.
        if (downloadService == null) {
            Logger.error("初始化responseService错误", "请实现：requestService(new DownLoadCall())方法");
            return null;
        }

        // Nothing is sent yet; the request starts only when the chain below is subscribed.
        Observable<Response<ResponseBody>> observable = downloadService.download(service);
        if (observable == null) {
            Logger.error("初始化observable错误", "请检查实现：responseService(new DownLoadCall())方法");
            return null;
        }

        // The first subscribeOn(io) decides where the request runs; observeOn moves doOnNext and
        // the Observer to the main thread; the later subscribeOn(mainThread) makes the
        // doOnSubscribe action run on the main thread so the LoadingView can be touched there.
        return observable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        // The view is shown before its title and message are set, and onStart runs
                        // only after the view is prepared.
                        if (loadingView != null) loadingView.showLoading();
                        if (loadingView != null) loadingView.showTitle(title);
                        if (loadingView != null) loadingView.showMessage(message);
                        if (onStart != null) {
                            onStart.call();
                        }
                    }
                })
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new rx.functions.Action1<Response<ResponseBody>>() {
                    @Override
                    public void call(Response<ResponseBody> response) {
                        // Because doOnNext sits before subscribe, the onNext action sees each
                        // response before callback.onSuccess does.
                        handleResponse(response);
                    }

                    private void handleResponse(Response<ResponseBody> response) {
                        if (onNext != null) {
                            onNext.call(response);
                        }
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * Only clazz is required by create; every setter is optional here, but execute stops with null
     * unless setDownloadService was called.
     */
    public static final class DownloadCallBuilder<T> {
        private Class<T> clazz;
        private ProgressListener progressListener;
        private DownloadService<T> downloadService;
        private rx.functions.Action0 onStart;
        private rx.functions.Action1<Response<ResponseBody>> onNext;
        private LoadingView loadingView;
        private String title;
        private String message;
        private HttpSubscriber<Response<ResponseBody>> callback;

        public static <T> DownloadCallBuilder<T> create(Class<T> clazz) {
            return new DownloadCallBuilder<>(clazz);
        }

        private DownloadCallBuilder(Class<T> clazz) {
            this.clazz = clazz;
        }

        public DownloadCallBuilder<T> setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public DownloadCallBuilder<T> setDownloadService(DownloadService<T> downloadService) {
            this.downloadService = downloadService;
            return this;
        }

        public DownloadCallBuilder<T> setOnStart(rx.functions.Action0 onStart) {
            this.onStart = onStart;
            return this;
        }

        public DownloadCallBuilder<T> setOnNext(rx.functions.Action1<Response<ResponseBody>> onNext) {
            this.onNext = onNext;
            return this;
        }

        public DownloadCallBuilder<T> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public DownloadCallBuilder<T> setTitle(String title) {
            this.title = title;
            return this;
        }

        public DownloadCallBuilder<T> setMessage(String message) {
            this.message = message;
            return this;
        }

        public DownloadCallBuilder<T> setCallback(HttpSubscriber<Response<ResponseBody>> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call builds a new DownloadCall and starts a new download, so calling build twice
         * sends two requests.
         */
        public Subscription build() {
            return new DownloadCall<T>(this).execute();
        }
    }
}
