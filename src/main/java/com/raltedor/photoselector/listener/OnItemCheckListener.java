/*
 * Callback for a check on a photo, given its position, the photo and the count of selected items,
 * returning a boolean.
 */
package com.raltedor.photoselector.listener;

import com.raltedor.photoselector.model.PhotoItem;

/**
 * 点击事件监听
 *
 */
public interface OnItemCheckListener {

    boolean onItemCheck(int position, PhotoItem photo, int selectedItemCount);
}
