/*
 * Inspects a service method's return type and picks the RxCallAdapter settings for it: the raw
 * type decides Observable, Single or Completable, and the first type argument decides whether the
 * body, the Response or a Result is emitted.
 */
package com.raltedor.retrofit2.callable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.Result;
import rx.Completable;
import rx.Observable;
import rx.Single;

/**
 * Hands RxCallAdapter to Retrofit for service methods that return Observable, Single or
 * Completable: Observable&lt;Body&gt; emits the body (non-2xx responses fail with HttpException),
 * Observable&lt;Response&lt;Body&gt;&gt; the whole response, Observable&lt;Result&lt;Body&gt;&gt; a Result that
 * never fails.
 */
public final class RxCallAdapterFactory extends CallAdapter.Factory {

    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory();
    }

    private RxCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        boolean isSingle = rawType == Single.class;
        boolean isCompletable = rawType == Completable.class;
        if (rawType != Observable.class && !isSingle && !isCompletable) {
            // Null tells Retrofit this factory does not handle the type, so it asks the next
            // registered factory.
            return null;
        }
        if (isCompletable) {
            // A Completable carries no value, so the response type is Void and no type argument is
            // read.
            return new RxCallAdapter<>(Void.class, null, false, true, false, true);
        }
        if (!(returnType instanceof ParameterizedType)) {
            // A raw Observable or Single gives no body type to convert into, so it fails when
            // Retrofit asks for the adapter.
            throw new IllegalStateException(rawType.getSimpleName() + " return type must be parameterized");
        }
        // The upper bound also covers wildcards: Observable<? extends User> yields User.
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        Class<?> rawObservableType = getRawType(observableType);
        if (rawObservableType == Response.class || rawObservableType == Result.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException(rawObservableType.getSimpleName() + " must be parameterized");
            }
            // Trace: for Single<Response<User>>, rawObservableType is Response, responseType is
            // User, and isSingle is passed as true.
            Type responseType = getParameterUpperBound(0, (ParameterizedType) observableType);
            // RxCallAdapter wraps failures into Result when isResult is set and emits the plain
            // Response when neither flag is set.
            return new RxCallAdapter<>(responseType, null, rawObservableType == Result.class, false, isSingle, false);
        }
        return new RxCallAdapter<>(observableType, null, false, true, isSingle, false);
    }
}
