/*
 * Uploads several files in one call and reports progress and the result to the caller. Files
 * become progress-wrapped bodies as they are added to the Builder, keyed by part name and file
 * name, and build() constructs the uploader, whose constructor runs execute() at once. execute
 * checks the settings, fills in the title and message, and passes the whole map to
 * MultipartApi.uploadParts. It subscribes with the network work on the io scheduler and the
 * results on the Android main thread, driving the optional loader and callback.
 */
package com.raltedor.retrofit2.progress.upload;

import android.text.TextUtils;

import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.progress.ProgressRequestBody;
import com.raltedor.retrofit2.ui.ProgressListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 多文件上传
 *
 * 
 */
public class MultipartUploader<T> {
	
	private Action0 startAction;
	private Observable<T> observable;
	private Action1<T> successAction;
	
	private ProgressListener loader;
	private String title;
	private String message;
	private Map<String, RequestBody> parts;
	
	private MultipartApi<T> api;
	private HttpSubscriber<T> callback;
	
	
	public static final class Builder<T> {
		
		private Observable<T> observable;
		
		private Action0 startAction;
		private Action1<T> successAction;
		
		private ProgressListener loader;
		private String title;
		private String message;
		private Map<String, RequestBody> parts;
		
		private MultipartApi<T> api;
		private HttpSubscriber<T> callback;
		
		private Builder(Observable<T> observable) {
			this.observable = observable;
			// The map is created here, so addFile can be called before any other setter.
			this.parts = new HashMap<String, RequestBody>();
		}
		
		public static <T>Builder<T> of(Observable<T> observable) {
			return new Builder<T>(observable);
		}
		
		public Builder<T> addFile(File file) {
			return addFile(file, null, null);
		}
		
		public Builder<T> addFile(File file, String key) {
			return addFile(file, key, null);
		}
		
		public Builder<T> addFile(File file, com.raltedor.retrofit2.transfer.progress2.ProgressListener listener) {
			return addFile(file, null, listener);
		}
		
		public Builder<T> addFile(final File file, String key, final com.raltedor.retrofit2.transfer.progress2.ProgressListener listener) {
			
			// Null or missing files are skipped silently, and the map is left unchanged.
			if(file != null && file.exists()) {
				RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
				//包装请求体，回调上传进度
				ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody,new com.raltedor.retrofit2.transfer.progress2.ProgressListener() {
					@Override
					public void onProgress(long bytesRead, long contentLength, boolean done) {
						if (listener != null) {
							//不为空调用，才能保证其它地方能接收progress的值
							listener.onProgress(bytesRead, contentLength, done);
						}
						// loader is read from the builder when progress arrives, so a loader set
						// after addFile is still used. Each file reports its own bytes and length,
						// not totals across files.
						if(loader != null && contentLength > 0 && bytesRead > 0) {
							//单位是字节，此处转为KB
							int i = new BigDecimal(bytesRead / 1024).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
							loader.showTotalKb((int)(contentLength / 1024));
							loader.showCurrentKb(i);
						}
					}
				});
				if(TextUtils.isEmpty(key)) {
					key = "files";
				}
				
				// The key puts the file name after the part name; for example, key 'photos' and
				// file 'a.jpg' give photos"; filename="a.jpg, so a header that wraps the key in
				// name="..." also carries the file name. Two files with the same key and name
				// share one entry, and the later one replaces the earlier.
				parts.put(key + "\"; filename=\"" + file.getName(), progressRequestBody);
			}
			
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
		
		public Builder<T> setApi(MultipartApi<T> api) {
			this.api = api;
			return this;
		}
		
		public Builder<T> setCallback(HttpSubscriber<T> callback) {
			this.callback = callback;
			return this;
		}
		
		public MultipartUploader<T> build() {
			return new MultipartUploader<T>(this);
		}
		
	}
	
	private MultipartUploader(Builder<T> builder) {
		observable = builder.observable;
		
		startAction = builder.startAction;
		successAction = builder.successAction; 
		
		loader = builder.loader;
		title = builder.title;
		message = builder.message;
		
		api = builder.api;
		callback = builder.callback;
		
		// The uploader keeps the builder's own map instance rather than a copy.
		parts = builder.parts;
		
		execute();
	}
	
	private void execute() {
		// Without an observable, an api or a callback, nothing is sent and nothing is reported.
		// The observable from Builder.of serves only this null check and is replaced by
		// uploadParts.
		if (this.observable == null || this.api == null || callback == null)
			return;
		
		// An empty map, for example when every added file was missing, skips the upload without
		// calling the callback.
		if(parts == null || parts.size() == 0) {
			//没有可上传的文件，直接返回。
			return;
		}

		if(TextUtils.isEmpty(title)) {
			title = "文件上传";
		}

		if(TextUtils.isEmpty(message)) {
			message = "文件上传中，请稍候……";
		}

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
										
		observable = api.uploadParts(parts);
		
		// subscribeOn(io), nearest the source, runs the upload off the main thread. The later
		// subscribeOn(mainThread) runs the doOnSubscribe loader setup on the main thread, and
		// observeOn delivers the results there.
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
					// successAction sees each item before callback.onSuccess does.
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
