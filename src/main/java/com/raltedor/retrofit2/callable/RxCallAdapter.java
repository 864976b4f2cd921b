/*
 * Adapts a Retrofit Call into an RxJava Observable, Single or Completable that executes a clone of
 * the call on subscription, optionally on a given scheduler. The flags choose how the Response is
 * wrapped and which reactive type is returned.
 */
package com.raltedor.retrofit2.callable;

import retrofit2.Call;
import retrofit2.CallAdapter;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Scheduler;

final class RxCallAdapter<R> implements CallAdapter<R, Object> {
    private final Type responseType;
    private final Scheduler scheduler;
    private final boolean isResult;
    private final boolean isBody;
    private final boolean isSingle;
    private final boolean isCompletable;

    RxCallAdapter(Type responseType, Scheduler scheduler, boolean isResult, boolean isBody, boolean isSingle, boolean isCompletable) {
        this.responseType = responseType;
        this.scheduler = scheduler;
        this.isResult = isResult;
        this.isBody = isBody;
        this.isSingle = isSingle;
        this.isCompletable = isCompletable;
    }

    @Override
    public Type responseType() {
        return this.responseType;
    }

    @Override
    public Object adapt(Call<R> call) {
        // fromCallable defers execution until subscription, and ExecuteCallable clones the call
        // each time, so every subscription sends its own request.
        Callable callable = new ExecuteCallable(call);
        Observable observable;
        // isResult is checked before isBody, so when both are set, failures arrive as Result
        // values rather than errors.
        if (this.isResult) {
            observable = Observable.fromCallable(new ResultCallable(callable));
        } else if (this.isBody) {
            observable = Observable.fromCallable(new BodyCallable(callable));
        } else {
            observable = Observable.fromCallable(callable);
        }

        if (this.scheduler != null) {
            observable = observable.subscribeOn(this.scheduler);
        }

        // isSingle is checked before isCompletable, so it decides the type when both are set; with
        // neither set, the plain Observable is returned.
        if (this.isSingle) {
            return observable.toSingle();
        } else if (this.isCompletable) {
            return observable.toCompletable();
        } else {
            return observable;
        }
    }
}
