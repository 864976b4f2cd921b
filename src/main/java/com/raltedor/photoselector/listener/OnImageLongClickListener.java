package com.raltedor.photoselector.listener;

import android.widget.ImageView;

/**
 * 图片长按接口
 *
 */
public interface OnImageLongClickListener {

    /**
     * A long press on the page at this position, showing the image at path; returns whether the press was handled.
     */
    boolean onImageLongClick(int position, ImageView imageView, String path);
}
