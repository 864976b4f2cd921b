/*
 * Declares the multi-file upload call that MultipartUploader makes with its part map.
 */
package com.raltedor.retrofit2.progress.upload;

import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

/**
 * 多文件上传
 * 
 */
public interface MultipartApi<T> {
	
	Observable<T> uploadParts(Map<String, RequestBody> parts);
	
}
