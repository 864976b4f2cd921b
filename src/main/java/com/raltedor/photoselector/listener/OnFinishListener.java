/*
 * Callback interfaces: a no-argument completion signal, and a nested listener that receives a list
 * of photos, either alone or with a title.
 */
package com.raltedor.photoselector.listener;

import com.raltedor.photoselector.model.PhotoItem;

import java.util.ArrayList;

/**
 * 回调接口
 *
 */
public interface OnFinishListener {

    void onComplete();

    interface OnPhotosLoadedListener {

        void onPhotosLoaded(ArrayList<PhotoItem> photos);

        void onPhotosLoadedWithTitle(ArrayList<PhotoItem> photos, String title);
    }
}
