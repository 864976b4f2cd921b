package com.raltedor.retrofit2.upload2;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * 文件上传接口实现
 * 重写uploadFile()方法
 */
public interface UploadFileService<T, S> {
    /**
     * 使用此方法实现文件上传网络请求
     */
    Observable<T> uploadFile(S s, MultipartBody.Part part);
}
