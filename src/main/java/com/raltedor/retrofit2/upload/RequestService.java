package com.raltedor.retrofit2.upload;

import okhttp3.RequestBody;

import rx.e_2;

public interface RequestService<T> {

    /**
     * Must not return null: UploadRequest logs an error and returns null from execute() when it
     * does.
     */
    e_2<T> upload(RequestBody uploadRequest);
}
