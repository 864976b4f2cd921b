/*
 * Declares the single-part upload call that FileUploader makes.
 */
package com.raltedor.retrofit2.progress.upload;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * 单文件上传接口
 */
public interface UploadApi<T> {
	
    Observable<T> uploadPart(MultipartBody.Part part);
	
}
