/*
 * Builds and runs a single upload. A builder gathers the body text, content type, service,
 * callbacks and loading UI. execute() then wraps the text in an OkHttp RequestBody, passes it to
 * the RequestService and subscribes to the Observable that comes back. The loading view is shown
 * when subscription starts and dismissed on completion or error, and each emitted value goes first
 * to the optional success action, then to the HttpSubscriber callback. Setup problems are logged
 * and yield a null Subscription instead of an exception.
 */
package com.raltedor.retrofit2.upload;

import android.text.TextUtils;

import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.logger.Logger;

import com.raltedor.retrofit2.ui.ProgressListener;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class UploadRequest<T> {

    /**
     * Starts as the Observable given to the builder's from(), but execute() replaces it with the
     * result of requestService.upload before subscribing.
     */
    private Observable<T> observable;
    private Action0 startAction;
    private Action1<T> onSuccess;
    private ProgressListener loading;
    private String title;
    private String message;
    private String contentType;
    private String jsonParams;
    private RequestService<T> requestService;
    private HttpSubscriber<T> callback;

    private UploadRequest(final UploadRequestBuilder<T> builder) {
        this.observable = builder.observable;
        this.startAction = builder.startAction;
        this.onSuccess = builder.onSuccess;
        this.loading = builder.loading;
        this.title = builder.title;
        this.message = builder.message;
        this.contentType = builder.contentType;
        this.jsonParams = builder.jsonParams;
        this.requestService = builder.requestService;
        this.callback = builder.callback;
    }

    /**
     * Checks in a fixed order: callback, then jsonParams, then requestService, then the Observable
     * returned by upload. It returns null at the first failure, so callers must null-check the
     * result before unsubscribing; defaults are filled only after the first two checks pass.
     */
    private Subscription execute() {
        if (null == this.callback) {
            Logger.error("初始化callback错误", "请实现：callback(new HttpCallback())方法");
            return null;
        }
        if (TextUtils.isEmpty(this.jsonParams)) {
            Logger.error("jsonParams为空", "jsonParams为请求参数，不能为空！");
            return null;
        }
        // Covers an explicit null or empty setContentType, since the builder already starts with
        // the JSON default; for example, setContentType("") still sends application/json;
        // charset=utf-8.
        if (TextUtils.isEmpty(this.contentType)) this.contentType = "application/json; charset=utf-8";
        if (TextUtils.isEmpty(this.message)) this.message = "加载中，请稍候……";

        //初始化订阅者
        Observer subscriber = new Observer<T>() {
            @Override
            public void onCompleted() {
                if (null != loading) loading.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                if (null != loading) loading.dismiss();
                callback.onError(e);
            }

            @Override
            public void onNext(T value) {
                callback.onSuccess(value);
            }
        };

        // jsonParams becomes the whole body text under the chosen content type, so a non-JSON
        // payload needs a matching setContentType.
        RequestBody body = RequestBody.create(MediaType.parse(contentType),
                jsonParams);
        if (null == requestService) {
            Logger.error("初始化requestService错误", "请实现：requestService(new UploadFileCall())方法");
            return null;
        }
        observable = requestService.upload(body);
        if (null == observable) {
            Logger.error("初始化observable错误", "请检查实现：requestService(new UploadFileCall())方法");
            return null;
        }

        // The first subscribeOn(io) decides where the upload itself runs, while the later
        // subscribeOn(mainThread) makes the doOnSubscribe block, which touches the loading view,
        // run on the main thread. Because doOnNext sits after observeOn(mainThread), onSuccess
        // runs on the main thread just before the callback receives the same value.
        return observable
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (null != loading) loading.showLoading();
                        if (null != loading) loading.showTitle(title);
                        if (null != loading) loading.showMessage(message);
                        if (null != startAction) startAction.call();
                    }
                })
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        if (null != onSuccess) onSuccess.call(t);
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * Holds settings as mutable fields; execute() is the only way to run them, since build() is
     * private, and each call creates a fresh UploadRequest from the current fields.
     */
    public final static class UploadRequestBuilder<T> {
        private Observable<T> observable;
        private Action0 startAction;
        private Action1<T> onSuccess;
        private ProgressListener loading;
        private String title;
        private String message;
        private String contentType = "application/json; charset=utf-8";
        private String jsonParams;
        private RequestService<T> requestService;
        private HttpSubscriber<T> callback;

        private UploadRequestBuilder(Observable<T> observable) {
            this.observable = observable;
        }

        /**
         * Entry point of the fluent chain; every setter returns this builder, so calls can be
         * chained and ended with execute().
         */
        public static <T> UploadRequestBuilder<T> from(Observable<T> observable) {
            return new UploadRequestBuilder<>(observable);
        }

        public UploadRequestBuilder<T> setStartAction(Action0 startAction) {
            this.startAction = startAction;
            return this;
        }

        public UploadRequestBuilder<T> setOnSuccess(Action1<T> onSuccess) {
            this.onSuccess = onSuccess;
            return this;
        }


        public UploadRequestBuilder<T> setLoading(ProgressListener loading) {
            this.loading = loading;
            return this;
        }

        public UploadRequestBuilder<T> setTitle(String title) {
            this.title = title;
            return this;
        }

        public UploadRequestBuilder<T> setMessage(String message) {
            this.message = message;
            return this;
        }

        public UploadRequestBuilder<T> setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }


        public UploadRequestBuilder<T> setJsonParams(String jsonParams) {
            this.jsonParams = jsonParams;
            return this;
        }

        /**
         * Required: execute() logs an error and returns null when no service is set or when its
         * upload returns null.
         */
        public UploadRequestBuilder<T> setRequestService(RequestService<T> requestService) {
            this.requestService = requestService;
            return this;
        }

        /**
         * Required: execute() checks this before anything else and returns null without it.
         */
        public UploadRequestBuilder<T> setCallback(HttpSubscriber<T> callback) {
            this.callback = callback;
            return this;
        }

        private UploadRequest<T> build() {
            return new UploadRequest<>(this);
        }

        public Subscription execute() {
            return build().execute();
        }
    }
}
