/*
 * Callback that receives one selected path, or a path together with a title.
 */
package com.raltedor.photoselector.listener;

/**
 * 回调监听接口
 *
 */
public interface OnPathSelectedListener {

    void onPathSelected(String path);

    void onPathsSelected(String path, String title);
}
