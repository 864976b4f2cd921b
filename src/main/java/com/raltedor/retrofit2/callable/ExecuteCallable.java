/*
 * Executes a Retrofit Call synchronously on a fresh clone each time, because a Retrofit Call may
 * be executed only once; this lets the same callable run repeatedly.
 */
package com.raltedor.retrofit2.callable;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.concurrent.Callable;

final class ExecuteCallable<T> implements Callable {
    private final Call<T> call;

    @Override
    public Object call() throws Exception {
        return this.execute();
    }

    ExecuteCallable(Call<T> call) {
        this.call = call;
    }

    public Response<T> execute() throws IOException {
        return this.call.clone().execute();
    }
}
