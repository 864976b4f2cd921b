/*
 * Declares the hook that turns the created service object into the download Observable.
 */
package com.raltedor.retrofit2.download;

import retrofit2.Response;

import okhttp3.ResponseBody;

import rx.Observable;

/**
 * 文件下载接口实现
 * 重写download()方法，用传入的Service对象发起下载请求
 */
public interface DownloadService<T> {
    Observable<Response<ResponseBody>> download(T t);
}
