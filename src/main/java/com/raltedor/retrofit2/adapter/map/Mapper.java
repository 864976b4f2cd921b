package com.raltedor.retrofit2.adapter.map;

import rx.Observable;
import rx.b.z;

/**
 * Turns one F value into an Observable of T for MapRequest.
 */
public interface Mapper<F, T> extends z {
    Observable<T> apply(F f);
}
