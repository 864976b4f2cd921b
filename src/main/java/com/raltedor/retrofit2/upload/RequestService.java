/*
 * Contract that turns a prepared request body into an observable result.
 */
package com.raltedor.retrofit2.upload;

import okhttp3.RequestBody;

import rx.Observable;

public interface RequestService<T> {

    Observable<T> upload(RequestBody uploadRequest);
}
