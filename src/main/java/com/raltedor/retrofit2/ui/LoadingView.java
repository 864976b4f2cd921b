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

    /**
     * Download and upload calls show the view with this before a transfer starts.
     */
    default void show2() {
        showLoading();
    }

    /**
     * The request builders (ObservableRequest, map, retry, zip) show the view with this.
     */
    default void show3() {
        showLoading();
    }

    /**
     * Transfer progress: the total size in KB. Despite the name, no resource id.
     */
    void showTitleResId(int totalKb);

    /**
     * Transfer progress: the KB sent or received so far. Despite the name, no resource id.
     */
    void showMessageResId(int currentKb);
}
