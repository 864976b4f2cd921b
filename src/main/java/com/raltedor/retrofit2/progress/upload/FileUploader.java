/*
 * Uploads one file as a multipart part and reports progress and the result to the caller. A
 * Builder collects the settings, and build() creates the uploader, whose constructor runs
 * execute() straight away. execute checks the required settings, fills in defaults, wraps the file
 * body in a ProgressRequestBody and sends the part through UploadApi.uploadPart. It subscribes so
 * that the network work runs on the io scheduler while results arrive on the Android main thread.
 * The optional loader shows title, message and kilobyte progress, and it is dismissed when the
 * call completes or fails.
 */
package com.raltedor.retrofit2.progress.upload;

import android.text.TextUtils;

import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.logger.Logger;
import com.raltedor.retrofit2.progress.ProgressRequestBody;
import com.raltedor.retrofit2.ui.ProgressListener;

import java.io.File;
import java.math.BigDecimal;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 单文件上传
 * 列如：上传头像，一般用头像作为文件名，覆盖之前的头像文件，而且多数不需要更多的参数上传
 */
public class FileUploader<T> {
	private Action0 startAction;
	private Observable<T> observable;
	private Action1<T> successAction;
	
	/**
	 * This is the raw progress listener, named in full because the ProgressListener import here is
	 * the UI type used for the loader.
	 */
	private com.raltedor.retrofit2.transfer.progress2.ProgressListener progressCallback;
	
	private ProgressListener loader;
	private String title;
	private String message;
	private String filePath;
	private String mediaType;
	private String partName;
	
	private UploadApi<T> api;
	private HttpSubscriber<T> callback;
	
	
	public static final class Builder<T> {
		
		private Observable<T> observable;
		
		private Action0 startAction;
		private Action1<T> successAction;
		
		private com.raltedor.retrofit2.transfer.progress2.ProgressListener progressCallback;
		
		private ProgressListener loader;
		private String title;
		private String message;
		/**
		 * These defaults are used when the matching setter is never called.
		 */
		private String mediaType = "image/png";
		private String filePath;
		private String partName = "file";
		
		private UploadApi<T> api;
		private HttpSubscriber<T> callback;
		
		private Builder(Observable<T> observable) {
			this.observable = observable;
		}
		
		public static <T>Builder<T> of(Observable<T> observable) {
			return new Builder<T>(observable);
		}
		
		public Builder<T> setProgressCallback(com.raltedor.retrofit2.transfer.progress2.ProgressListener progressCallback){
			this.progressCallback = progressCallback;
			return this;
		}

		public Builder<T> setStartAction(Action0 startAction) {
			this.startAction = startAction;
			return this;
		}

		public Builder<T> setSuccessAction(Action1<T> successAction) {
			this.successAction = successAction;
			return this;
		}
		
		public Builder<T> setLoader(ProgressListener loader) {
			this.loader = loader;
			return this;
		}
		
		public Builder<T> setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder<T> setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder<T> setMediaType(String mediaType) {
			this.mediaType = mediaType;
			return this;
		}

		public Builder<T> setFilePath(String filePath) {
			this.filePath = filePath;
			return this;
		}

		public Builder<T> setPartName(String partName) {
			this.partName = partName;
			return this;
		}

		public Builder<T> setApi(UploadApi<T> api) {
			this.api = api;
			return this;
		}
		
		public Builder<T> setCallback(HttpSubscriber<T> callback) {
			this.callback = callback;
			return this;
		}
		
		/**
		 * Building starts the upload at once, and the returned object exposes no further methods.
		 */
		public FileUploader<T> build() {
			return new FileUploader<T>(this);
		}
		
	}
	
	private FileUploader(Builder<T> builder) {
		observable = builder.observable;
		
		progressCallback = builder.progressCallback;
		
		startAction = builder.startAction;
		successAction = builder.successAction;
		
		loader = builder.loader;
		title = builder.title;
		message = builder.message;
		mediaType = builder.mediaType;
		filePath = builder.filePath;
		partName = builder.partName;
		
		api = builder.api;
		callback = builder.callback;
		
		execute();
	}
	
	private void execute() {
		// The observable passed to Builder.of is only checked for null here and is later replaced
		// by the result of uploadPart. Without an observable or a callback, nothing is sent and
		// nothing is reported.
		if (this.observable == null || callback == null)
			return;

		if(api == null || TextUtils.isEmpty(filePath)) {
			//当 api 或 文件路径 为空，文件无法上传，直接返回。
			return;
		}
		
		// Defaults are applied again because the setters accept null or empty strings, which would
		// override the builder's defaults.
		if(TextUtils.isEmpty(mediaType)) {
			mediaType = "image/png";
		}
		
		if(TextUtils.isEmpty(partName)) {
			partName = "file";
		}

		if(TextUtils.isEmpty(title)) {
			title = "文件上传";
		}

		if(TextUtils.isEmpty(message)) {
			message = "文件上传中，请稍候……";
		}

		File file = new File(filePath);
		// A missing file is logged, and the upload is skipped without calling the callback.
		if(!file.exists()){
			Logger.error("!file.exists()","filePath为文件详细路径，末尾包含文件名："+filePath);
			return;
		}

		// Completion only dismisses the loader; errors dismiss it and then go to callback.onError,
		// and each item goes to callback.onSuccess.
		Observer<T> subscriber = new Observer<T>() {
			@Override
			public void onCompleted() {
				if(loader != null) {
					loader.dismiss();
				}
			}

			@Override
			public void onError(Throwable e) {
				if(loader != null) {
					loader.dismiss();
				}
				callback.onError(e);
			}

			@Override
			public void onNext(T t) {
				callback.onSuccess(t);
			}
		};
		
		// The body uses the configured media type, is wrapped for progress, and is sent as a part
		// named partName that carries the file's own name as its file name.
		RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType), file);
		//包装请求体，回调上传进度
		ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody,new com.raltedor.retrofit2.transfer.progress2.ProgressListener() {
			@Override
			public void onProgress(long bytesRead, long contentLength, boolean done) {
				if (progressCallback != null) {
					//不为空调用，才能保证其它地方能接收progress的值
					progressCallback.onProgress(bytesRead, contentLength, done);
				}
				// Sizes are whole kilobytes from integer division; for example, 5000 of 10240
				// bytes shows 4 KB of 10 KB. Nothing is shown before the first bytes arrive or
				// while the length is zero or unknown.
				if(loader != null && contentLength > 0 && bytesRead > 0) {
					//单位是字节，此处转为KB
					int i = new BigDecimal(bytesRead / 1024).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					loader.showTotalKb((int)(contentLength / 1024));
					loader.showCurrentKb(i);
				}
			}
		});
		//将请求的参数封装成part
		MultipartBody.Part part = MultipartBody.Part.createFormData(partName, file.getName(), progressRequestBody);
		observable = api.uploadPart(part);
		
		// The first subscribeOn puts the upload on the io scheduler. The later
		// subscribeOn(mainThread) makes the doOnSubscribe action, which touches the loader, run on
		// the main thread. observeOn delivers items and terminal events on the main thread.
		observable
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						if(loader != null) {
							loader.showLoading();
						}
						
						if(loader != null) {
							loader.showTitle(title);
						}
						
						if(loader != null) {
							loader.showMessage(message);
						}

						if (startAction != null) {
							startAction.call();
						}
					}
				})
				.subscribeOn(AndroidSchedulers.mainThread())
				.doOnNext(new Action1<T>() {
					// successAction runs for each item before the subscriber passes it to
					// callback.onSuccess.
					@Override
					public void call(T t) {
						if (successAction != null) {
							successAction.call(t);
						}
					}
				})
				.subscribe(subscriber);
		
	}
	
}
