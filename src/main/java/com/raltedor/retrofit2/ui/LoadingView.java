package com.raltedor.retrofit2.ui;

/**
 * ZipRequest shows and fills this view, and dismisses it on error.
 */
public interface LoadingView {

    public void showTitle(String title);//title从字符串取

    public void showMessage(String message);//message从字符串取

    public void dismiss();//关闭加载

    public boolean isShowing();

    public void showLoading();

    /**
     * Transfer progress: the total size in KB.
     */
    void showTotalKb(int totalKb);

    /**
     * Transfer progress: the KB sent or received so far.
     */
    void showCurrentKb(int currentKb);
}
