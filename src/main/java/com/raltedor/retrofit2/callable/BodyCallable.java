/*
 * Turns a callable yielding a Retrofit Response into one yielding only the body.
 */
package com.raltedor.retrofit2.callable;

import retrofit2.Response;
import com.raltedor.retrofit2.exception.HttpException;

import java.util.concurrent.Callable;

/**
 * Unwraps a Response into its body. Any non-successful response throws HttpException carrying that
 * response.
 */
final class BodyCallable<R> implements Callable<R> {

    private final Callable<Response<R>> delegate;

    BodyCallable(Callable<Response<R>> delegate) {
        this.delegate = delegate;
    }

    @Override
    public R call() throws Exception {
        Response<R> response = delegate.call();
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        // A successful response can still have a null body, for example a 204, and that null is
        // returned as is.
        return response.body();
    }
}
