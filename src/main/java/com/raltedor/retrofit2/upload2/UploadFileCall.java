/*
 * Uploads one file as a single multipart part and reports progress. The builder collects the
 * service class, file path, media type, part name, UI hooks and a required callback, and build()
 * runs execute() at once. execute() checks the callback and the file, fills in defaults, creates
 * the service object of type S with a progress wrapper, wraps the file in a MultipartBody.Part and
 * hands both to UploadFileService. The returned Observable runs on an io thread and is observed on
 * the main thread, with the onNext action running before callback.onSuccess.
 */
package com.raltedor.retrofit2.upload2;

import android.text.TextUtils;

import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.logger.Logger;
import com.raltedor.retrofit2.manager.RetrofitManager;
import com.raltedor.retrofit2.transfer.progress2.ProgressListener;
import com.raltedor.retrofit2.ui.LoadingView;

import java.io.File;
import java.math.BigDecimal;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * 单文件上传：将filePath指向的文件以multipart方式上传，并回调上传进度
 */
public class UploadFileCall<T,S> {

    private Observable<T> observable;
    private Class<S> clazz;
    private ProgressListener progressListener;
    private rx.functions.Action0 onStart;
    private rx.functions.Action1<T> onNext;
    private LoadingView loadingView;
    private String title;
    private String message;
    /**
     * Content type of the file body; the builder starts it at "image/png".
     */
    private String mediaType;
    private String filePath;
    /**
     * Form field name of the part; the builder starts it at "file".
     */
    private String partName;
    private UploadFileService<T,S> uploadService;
    private HttpSubscriber<T> callback;

    private UploadFileCall(UploadFileCallBuilder<T,S> builder) {
        this.observable = builder.observable;
        this.clazz = builder.clazz;
        this.progressListener = builder.progressListener;
        this.onStart = builder.onStart;
        this.onNext = builder.onNext;
        this.loadingView = builder.loadingView;
        this.title = builder.title;
        this.message = builder.message;
        this.mediaType = builder.mediaType;
        this.filePath = builder.filePath;
        this.partName = builder.partName;
        this.uploadService = builder.uploadService;
        this.callback = builder.callback;
    }

    /**
     * Checks run in a fixed order (callback, filePath, file existence), and each failure logs and
     * returns null before any UI, service or network work happens.
     */
    private Subscription execute(){

        if (null == callback) {
            Logger.error("初始化callback错误", "请实现：callback(new HttpCallback())方法");
            return null;
        }

        if(TextUtils.isEmpty(filePath)) {
            Logger.error("filePath为空", "filePath为文件详细路径，不能为空！");
            return null;
        }

        File file = new File(filePath);
        // The path must point at an existing file; a missing one stops the upload here rather than
        // failing later when the body is read.
        if (!file.exists()) {
            Logger.error("!file.exists()", "filePath为文件详细路径，末尾包含文件名：" + filePath);
            return null;
        }

        // Since the builder defaults to "image/png", this fallback applies only after
        // setMediaType(null) or setMediaType(""), which then gives "multipart/form-data".
        if (TextUtils.isEmpty(mediaType)){
            mediaType = "multipart/form-data";
        }

        // Likewise reached only when setPartName was given null or "", restoring "file".
        if (TextUtils.isEmpty(partName)) {
            partName = "file";
        }

        if (TextUtils.isEmpty(title)) {
            title = "文件上传";
        }

        if (TextUtils.isEmpty(message)) {
            message = "文件上传中，请稍候……";
        }

        // callback was checked above, so these methods call it without null checks.
        Observer<T> subscriber = new Observer<T>() {
            @Override
            public void onCompleted() {
                if (loadingView != null) loadingView.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                // The loading view is dismissed before callback.onError so the error handler runs
                // with the view already closed.
                if (loadingView != null) loadingView.dismiss();
                callback.onError(e);
            }

            @Override
            public void onNext(T t) {
                callback.onSuccess(t);
            }
        };

        ProgressListener progressWrapper = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                if(progressListener != null){
                    progressListener.onProgress(bytesRead, contentLength, done);
                }

                if (loadingView != null) {
                    // Example: contentLength 3145728 and bytesRead 1572864 give 3145728/1024 =
                    // 3072 KB total and 1572864/1024 = 1536 KB current; a negative or zero length
                    // or no bytes skips the view update.
                    if(contentLength > 0 && bytesRead > 0) {
                        BigDecimal received = new BigDecimal(bytesRead / 1024L);
                        int current = received.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                        loadingView.showTotalKb((int) (contentLength / 1024L));
                        loadingView.showCurrentKb(current);
                    }
                }
            }
        };

        // The service object is created with this wrapper before the uploadService check, so it
        // exists even if execute returns null below.
        S service = RetrofitManager.getInstance().createUploadService(clazz, progressWrapper);
        RequestBody requestFile = RequestBody.create(MediaType.parse(mediaType), file);
        // The part carries partName as the field name and the file's own name: partName "file" and
        // photos/a.png give name "file" with filename "a.png".
        MultipartBody.Part part = MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
        // On this path the part has been built but no request is made and build() returns null.
        if (uploadService == null) {
            Logger.error("初始化requestService错误", "请实现：requestService(new UploadFileCall())方法");
            return null;
        }
        // The Observable returned here replaces the value held in the observable field and is the
        // one subscribed below.
        observable = uploadService.uploadFile(service, part);
        if (observable == null) {
            Logger.error("初始化observable错误", "请检查实现：requestService(new UploadFileCall())方法");
            return null;
        }

        // subscribeOn(io) runs the upload, observeOn moves doOnNext and the Observer to the main
        // thread, and the second subscribeOn makes the doOnSubscribe action run on the main
        // thread.
        return observable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        // The loading view appears before onStart runs, both before the upload
                        // begins.
                        if (loadingView != null) loadingView.showLoading();
                        if (loadingView != null) loadingView.showTitle(title);
                        if (loadingView != null) loadingView.showMessage(message);
                        if (onStart != null) {
                            onStart.call();
                        }
                    }
                })
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new rx.functions.Action1<T>() {
                    @Override
                    public void call(T t) {
                        if (onNext != null) {
                            onNext.call(t);
                        }
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * Only clazz and observable come through create; mediaType and partName start with defaults,
     * and execute still needs filePath, callback and uploadService to be set.
     */
    public static final class UploadFileCallBuilder<T,S> {
        private Class<S> clazz;
        private Observable<T> observable;
        private ProgressListener progressListener;
        private rx.functions.Action0 onStart;
        private rx.functions.Action1<T> onNext;
        private LoadingView loadingView;
        private String title;
        private String message;
        private String mediaType = "image/png";
        private String filePath;
        private String partName = "file";
        private UploadFileService<T,S> uploadService;
        private HttpSubscriber<T> callback;

        public static <T,S> UploadFileCallBuilder<T,S> create(Class<S> clazz,Observable<T> observable) {
            return new UploadFileCallBuilder<>(clazz,observable);
        }

        private UploadFileCallBuilder(Class<S> clazz,Observable<T> observable) {
            this.clazz = clazz;
            this.observable = observable;
        }

        public UploadFileCallBuilder<T,S> setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public UploadFileCallBuilder<T,S> setOnStart(rx.functions.Action0 onStart) {
            this.onStart = onStart;
            return this;
        }

        public UploadFileCallBuilder<T,S> setOnNext(rx.functions.Action1<T> onNext) {
            this.onNext = onNext;
            return this;
        }

        public UploadFileCallBuilder<T,S> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public UploadFileCallBuilder<T,S> setTitle(String title) {
            this.title = title;
            return this;
        }

        public UploadFileCallBuilder<T,S> setMessage(String message) {
            this.message = message;
            return this;
        }

        public UploadFileCallBuilder<T,S> setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public UploadFileCallBuilder<T,S> setUploadService(UploadFileService<T,S> uploadService) {
            this.uploadService = uploadService;
            return this;
        }

        public UploadFileCallBuilder<T,S> setCallback(HttpSubscriber<T> callback) {
            this.callback = callback;
            return this;
        }

        public UploadFileCallBuilder<T,S> setMediaType(String mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public UploadFileCallBuilder<T,S> setPartName(String partName) {
            this.partName = partName;
            return this;
        }

        /**
         * Each call starts a new upload and returns its Subscription, or null when execute rejects
         * the configuration.
         */
        public Subscription build() {
            return new UploadFileCall<T,S>(this).execute();
        }
    }

}
