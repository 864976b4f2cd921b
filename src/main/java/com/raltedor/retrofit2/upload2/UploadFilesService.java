package com.raltedor.retrofit2.upload2;

import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;

/**
 * 多文件上传接口实现
 * 重写uploadFiles()方法
 */
public interface UploadFilesService<T, S> {
    /**
     * 实现多文件上传网络请求
     */
    Observable<T> uploadFiles(S s, Map<String, RequestBody> parts);
}
