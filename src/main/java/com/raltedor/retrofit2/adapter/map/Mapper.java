/*
 * Maps one source item to the Observable whose items become the request's result.
 */
package com.raltedor.retrofit2.adapter.map;

import rx.Observable;
import rx.functions.Function;

public interface Mapper<F, T> extends Function {
    Observable<T> apply(F f);
}
