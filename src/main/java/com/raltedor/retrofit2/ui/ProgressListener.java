package com.raltedor.retrofit2.ui;

/**
 * Same loading calls as LoadingView, plus the transfer's progress in KB.
 */
public interface ProgressListener {

    //title从字符串取
    void showTitle(String title);

    //传输总大小（KB）
    void showTotalKb(int totalKb);

    //message从字符串取
    void showMessage(String message);

    //已传输大小（KB）
    void showCurrentKb(int currentKb);

    //显示加载
    void showLoading();

    //关闭加载
    void dismiss();
}
