/*
 * Uploads several files in one multipart request with progress reporting. The builder's addFile
 * turns each existing file into a RequestBody stored in a map whose key already carries the part
 * name and file name; build() runs execute() at once. execute() requires a callback and a
 * non-empty map, fills default texts, creates the service object of type S with a progress wrapper
 * and passes it with the map to UploadFilesService. The returned Observable runs on an io thread
 * and is observed on the main thread, with the onNext action running before callback.onSuccess.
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
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class UploadFilesCall<T,S> {

    private Observable<T> observable;
    private Class<S> clazz;
    private ProgressListener progressListener;
    private rx.functions.Action0 onStart;
    private rx.functions.Action1<T> onNext;
    private LoadingView loadingView;
    private String title;
    private String message;
    /**
     * Takes the builder's own map, which addFile filled with keys holding both field name and file
     * name.
     */
    private Map<String, RequestBody> parts;
    private UploadFilesService<T,S> uploadService;
    private HttpSubscriber<T> callback;

    private UploadFilesCall(UploadFilesCallBuilder<T,S> builder) {
        this.observable = builder.observable;
        this.clazz = builder.clazz;
        this.progressListener = builder.progressListener;
        this.onStart = builder.onStart;
        this.onNext = builder.onNext;
        this.loadingView = builder.loadingView;
        this.title = builder.title;
        this.message = builder.message;
        this.uploadService = builder.uploadService;
        this.callback = builder.callback;
        this.parts = builder.parts;
    }

    /**
     * Each failure returns null before any UI or network work; a missing callback is logged, an
     * empty map is not.
     */
    private Subscription execute(){

        if (null == callback) {
            Logger.error("初始化callback错误", "请实现：callback(new HttpCallback())方法");
            return null;
        }

        // Reached when no addFile call was made or each one was given a null or missing file.
        if(parts == null || parts.size() == 0) {
            return null;
        }

        if (TextUtils.isEmpty(title)) {
            title = "文件上传";
        }

        if (TextUtils.isEmpty(message)) {
            message = "文件上传中，请稍候……";
        }

        // The callback is known to be non-null here, so its methods are called directly.
        Observer<T> subscriber = new Observer<T>() {
            @Override
            public void onCompleted() {
                if (loadingView != null) loadingView.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                if (loadingView != null) loadingView.dismiss();
                callback.onError(e);
            }

            @Override
            public void onNext(T t) {
                callback.onSuccess(t);
            }
        };

        // The caller's listener gets every report; the view is updated only with a positive total
        // and at least one byte, e.g. 10240 of 40960 bytes shows 10 of 40 KB.
        ProgressListener progressWrapper = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                if(progressListener != null){
                    progressListener.onProgress(bytesRead, contentLength, done);
                }

                if (loadingView != null) {
                    if(contentLength > 0 && bytesRead > 0) {
                        BigDecimal received = new BigDecimal(bytesRead / 1024L);
                        int current = received.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                        loadingView.showTotalKb((int) (contentLength / 1024L));
                        loadingView.showCurrentKb(current);
                    }
                }
            }
        };

        // The service object is created with the wrapper before uploadService is checked, so it
        // exists even when execute returns null.
        S service = RetrofitManager.getInstance().createUploadService(clazz, progressWrapper);
        if (uploadService == null) {
            Logger.error("初始化requestService错误", "请实现：requestService(new UploadFilesCall())方法");
            return null;
        }
        // The whole map is handed to uploadFiles, so every added file goes into this one request.
        observable = uploadService.uploadFiles(service, parts);
        if (observable == null) {
            Logger.error("初始化observable错误", "请检查实现：requestService(new UploadFilesCall())方法");
            return null;
        }

        // Same threading as the single-file upload: the request on io, doOnNext and the Observer
        // on the main thread, and doOnSubscribe on the main thread through the second subscribeOn.
        return observable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        // The loading view is shown and labelled before onStart runs.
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
     * The map is created in the constructor, so addFile can be called right after create.
     */
    public static final class UploadFilesCallBuilder<T,S> {
        private Class<S> clazz;
        private Observable<T> observable;
        private ProgressListener progressListener;
        private rx.functions.Action0 onStart;
        private rx.functions.Action1<T> onNext;
        private LoadingView loadingView;
        private String title;
        private String message;
        private Map<String, RequestBody> parts;
        /**
         * Read at each addFile call, so its value at that moment fixes the key for that file.
         */
        private String partName;
        private UploadFilesService<T,S> uploadService;
        private HttpSubscriber<T> callback;

        public static <T,S> UploadFilesCallBuilder<T,S> create(Class<S> clazz,Observable<T> observable) {
            return new UploadFilesCallBuilder<>(clazz,observable);
        }

        private UploadFilesCallBuilder(Class<S> clazz,Observable<T> observable) {
            this.clazz = clazz;
            this.observable = observable;
            parts = new HashMap<>();
        }

        /**
         * Null or missing files are skipped without logging; each file's body is typed
         * "multipart/form-data".
         */
        public UploadFilesCallBuilder<T,S> addFile(File file) {
            if(file != null && file.exists()) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The "files" default is stored in the field, so later files keep it. Example:
                // "files" and a.jpg give the key files"; filename="a.jpg, and two files with the
                // same name share a key, so the later one replaces the earlier in the HashMap.
                if(TextUtils.isEmpty(partName)) {
                    partName = "files";
                }
                // 键中拼入filename，作为该part的文件名
                this.parts.put(partName + "\"; filename=\"" + file.getName(), requestFile);
            }
            return this;
        }

        public UploadFilesCallBuilder<T,S> setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public UploadFilesCallBuilder<T,S> setOnStart(rx.functions.Action0 onStart) {
            this.onStart = onStart;
            return this;
        }

        public UploadFilesCallBuilder<T,S> setOnNext(rx.functions.Action1<T> onNext) {
            this.onNext = onNext;
            return this;
        }

        public UploadFilesCallBuilder<T,S> setLoadingView(LoadingView loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public UploadFilesCallBuilder<T,S> setTitle(String title) {
            this.title = title;
            return this;
        }

        public UploadFilesCallBuilder<T,S> setMessage(String message) {
            this.message = message;
            return this;
        }

        public UploadFilesCallBuilder<T,S> setUploadService(UploadFilesService<T,S> uploadService) {
            this.uploadService = uploadService;
            return this;
        }

        public UploadFilesCallBuilder<T,S> setCallback(HttpSubscriber<T> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Applies only to files added after this call; files already added keep their keys.
         */
        public UploadFilesCallBuilder<T,S> setPartName(String partName) {
            this.partName = partName;
            return this;
        }

        /**
         * Each call starts a new upload of every file added so far, returning its Subscription or
         * null.
         */
        public Subscription build() {
            return new UploadFilesCall<T,S>(this).execute();
        }
    }
}
