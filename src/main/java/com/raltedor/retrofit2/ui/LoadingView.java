package com.raltedor.retrofit2.ui;

/**
 * ZipRequest shows and fills this view, and dismisses it on error.
 */
public interface LoadingView {

    public void showTitle(String titile);//title从字符串取

    public void showMessage(String message);//message从字符串取

    public void dismiss();//关闭加载

    public boolean isShowing();

    public void showLoading();
}
