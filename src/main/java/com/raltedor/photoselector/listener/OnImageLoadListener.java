package com.raltedor.photoselector.listener;

import android.widget.ImageView;

/**
 * 图片加载接口
 *
 */
public interface OnImageLoadListener {

    /**
     * Loads the image at path into imageView and returns a boolean result to the caller.
     */
    boolean onImageLoad(int type, ImageView imageView, String path);
}
