/*
 * Maps one item of the retry source to a new result Observable.
 */
package com.raltedor.retrofit2.adapter.retry;

import rx.Observable;

public interface RetryMapper<T, A> extends rx.functions.Action {
    Observable<A> apply(T t);
}
