/*
 * Routes the outcome of each HTTP call made through HttpSubscriber. onSuccess forwards successful
 * BaseEntity responses to the subclass hook and shows a toast for every other response. onError
 * sorts throwables into three kinds: HTTP errors, already-wrapped ResponseThrowables, and anything
 * else, which it wraps and dispatches again. Toasts use BaseApplication.instance as their context,
 * so that instance must be set before any response arrives.
 */
package com.zenlefen.car.business;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.exception.ExceptionHandle;
import com.raltedor.retrofit2.exception.HttpException;
import com.raltedor.utils.ui.ToastHelper;
import com.zenlefen.car.base.BaseApplication;
import com.zenlefen.car.model.BaseEntity;

import java.io.IOException;

/**
 * Subclasses implement onSuccessResult, which is reached only for BaseEntity responses whose
 * isSuccess() is true.
 */
public abstract class BaseSubscriber<T> extends HttpSubscriber<T> {

    @Override
    public void onSuccess(T response) {//封装统一参数
        if (response instanceof BaseEntity){
            if (((BaseEntity) response).isSuccess()){
                onSuccessResult(response);
                return;
            }
            // A BaseEntity whose isSuccess() is false is not passed on; its getData() text, via
            // toString(), becomes the toast.
            ToastHelper.show(BaseApplication.instance,((BaseEntity) response).getData().toString());
        }else{
            // Responses that are not BaseEntity never reach onSuccessResult.
            ToastHelper.show(BaseApplication.instance,"无效请求，请联系管理员！");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            final retrofit2.Response response = ((HttpException) e).response();

            // Only codes above 500 go on to read the error body. A code of 500 or lower, and a
            // null response, fall to the generic toast in the else branch.
            if (response != null && response.code() > 500) {
                // 777 lies inside the above-500 range, so after the login redirect the error body
                // is still parsed and may show a second toast.
                if (response.code() == 777){
                    ToastHelper.show(BaseApplication.instance.getBaseContext(), "登录已经失效，请重新登录");
                    SessionManager.redirectToLogin(BaseApplication.instance.getCurrentActivity());
                }
                try {
                    if (response.errorBody() != null){
                        // OkHttp lets string() consume the body stream only once. The JSON is
                        // mapped onto BaseEntity only to read its err field.
                        BaseEntity baseBean = JSON.parseObject(response.errorBody().string(), BaseEntity.class);
                        if (!TextUtils.isEmpty(baseBean.getErr())) {
                            ToastHelper.show(BaseApplication.instance, baseBean.getErr());
                        } else {
                            // An empty err is only logged, so the user sees no message in that
                            // case.
                            Log.e(" onError() >>> ", String.valueOf(baseBean.getErr()));
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                ToastHelper.show(BaseApplication.instance, "无效请求，请联系管理员！");
            }
        } else if (e instanceof ExceptionHandle.ResponseThrowable) {
            // handleException builds the unified message in throwable.message, and logError writes
            // it to the log rather than to a toast.
            ExceptionHandle.ResponseThrowable throwable = ExceptionHandle.handleException(e);//构造统一异常消息
            logError(throwable);
        } else {
            // Other throwables are wrapped with the unknown-error code and sent back through onError, which
            // takes the branch above, so recursion is only one level deep.
            ExceptionHandle.ResponseThrowable throwable = new ExceptionHandle.ResponseThrowable(e, ExceptionHandle.ErrorCode.UNKNOWN);
            onError(throwable);
        }
    }

    private void logError(ExceptionHandle.ResponseThrowable throwable) {
        // A null throwable logs the cannot-connect text instead of a message.
        Log.e(" onError() >>> ", throwable == null ? "无法连接服务器" : throwable.message);
    }

    public abstract void onSuccessResult(T response);
}
