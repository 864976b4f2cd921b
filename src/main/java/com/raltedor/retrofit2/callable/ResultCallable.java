/*
 * Runs a callable that yields a Retrofit Response and turns the outcome into a Result. A
 * successful call gives a response Result, and any thrown Throwable becomes an error Result, so
 * nothing is thrown to the caller.
 */
package com.raltedor.retrofit2.callable;

import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;

import java.util.concurrent.Callable;

final class ResultCallable<R> implements Callable {
    private final Callable<Response<R>> delegate;

    @Override
    public Object call() throws Exception {
        return this.toResult();
    }

    ResultCallable(Callable<Response<R>> delegate) {
        this.delegate = delegate;
    }

    public Result<R> toResult() {
        try {
            Response<R> response = this.delegate.call();
            return Result.response(response);
        } catch (Throwable e) {
            return Result.error(e);
        }
    }
}
