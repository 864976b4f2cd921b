package com.raltedor.retrofit2.callable;

import retrofit2.Call;
import retrofit2.CallAdapter;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Scheduler;

/**
 * Adapts a Call into an Observable or a converted form of it, chosen by the flags.
 */
final class RxCallAdapter<R> implements CallAdapter<R, Object> {
    private final Type responseType;
    private final Scheduler scheduler;
    private final boolean isAsync;
    private final boolean isResult;
    private final boolean isSingle;
    private final boolean isCompletable;

    RxCallAdapter(Type responseType, Scheduler scheduler, boolean isAsync, boolean isResult, boolean isSingle, boolean isCompletable) {
        this.responseType = responseType;
        this.scheduler = scheduler;
        this.isAsync = isAsync;
        this.isResult = isResult;
        this.isSingle = isSingle;
        this.isCompletable = isCompletable;
    }

    @Override
    public Type responseType() {
        return this.responseType;
    }

    @Override
    public Object adapt(Call<R> call) {
        // Every branch wraps a callable that executes a clone of the call, so each subscription
        // makes a new request.
        Object callable = new ExecuteCallable(call);
        Object observable;
        // isAsync is checked before isResult, so when both are set, failures arrive as Result
        // values rather than errors.
        if (this.isAsync) {
            observable = Observable.fromCallable(new ResultWrapperCallable((Callable)callable));
        } else if (this.isResult) {
            observable = Observable.fromCallable(new ResultCallable((Callable)callable));
        } else {
            observable = Observable.fromCallable((Callable<R>)callable);
        }

        // With no scheduler the observable is left as built.
        if (this.scheduler != null) {
            observable = ((Observable)observable).subscribeOn(this.scheduler);
        }

        // isSingle is checked before isCompletable, so it wins when both are set.
        if (this.isSingle) {
            return ((Observable)observable).toSingle();
        } else if (this.isCompletable) {
            return BlockingHelper.blockingGet((Observable<?>) observable);
        } else {
            return ((Observable)observable);
        }
    }

    private static final class BlockingHelper {

        static Object blockingGet(Observable<?> observable) {
            return observable.toCompletable();
        }
    }
}
