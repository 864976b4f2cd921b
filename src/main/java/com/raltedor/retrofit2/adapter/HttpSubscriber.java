/*
 * Base observer for request callbacks: onNext passes every item to the abstract onSuccess,
 * onCompleted does nothing, and onError sends each failure to one logging path that expects a
 * ResponseThrowable.
 */
package com.raltedor.retrofit2.adapter;

import com.raltedor.retrofit2.exception.ExceptionHandle;
import com.raltedor.retrofit2.logger.Logger;

import rx.Observer;

/**
 * 统一回调处理
 */
public abstract class HttpSubscriber<T> implements Observer<T> {

    @Override
    public void onCompleted() {

    }

    /**
     * Any other throwable is wrapped with code 1000 and re-dispatched, so the logging branch
     * always receives a ResponseThrowable.
     */
    @Override
    public void onError(Throwable e) {
        if (e instanceof ExceptionHandle.ResponseThrowable) {
            logError(ExceptionHandle.handleException(e));
        } else {
            // The recursive call stops after one step, because the wrapped value passes the
            // instanceof check above.
            onError(new ExceptionHandle.ResponseThrowable(e, ExceptionHandle.ErrorCode.UNKNOWN));
        }
    }

    @Override
    public void onNext(T response) {
        onSuccess(response);
    }

    //成功回调处理
    public abstract void onSuccess(T response);

    private void logError(ExceptionHandle.ResponseThrowable throwable) {
        // If handleException returns null, a fixed fallback text is logged in place of a detail
        // message.
        Logger.error(" onError() >>> ", throwable == null ? "无法连接服务器" : throwable.message);
    }
}
