package com.raltedor.retrofit2.ui;

/**
 * Same loading calls as LoadingView, plus the transfer's progress in KB.
 */
public interface ProgressListener {

    //title从字符串取
    void showTitle(String titile);

    //传输总大小（KB），并非资源id
    void showTitleResId(int totalKb);

    //message从字符串取
    void showMessage(String message);

    //已传输大小（KB），并非资源id
    void showMessageResId(int currentKb);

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
