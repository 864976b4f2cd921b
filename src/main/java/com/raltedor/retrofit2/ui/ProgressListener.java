package com.raltedor.retrofit2.ui;

/**
 * Same loading calls as LoadingView, plus title and message from resource ids.
 */
public interface ProgressListener {

    //title从字符串取
    void showTitle(String titile);

    //title从资源文件取
    void showTitleResId(int resId);

    //message从字符串取
    void showMessage(String message);

    //message从资源文件取
    void showMessageResId(int resId);

    //显示加载
    void showLoading();

    /**
     * The uploaders show the loading with this before the upload starts.
     */
    default void show2() {
        showLoading();
    }

    //关闭加载
    void dismiss();
}
