/*
 * Callback contract for selection: selection cleared, a photo selected, the maximum count, and
 * whether a given photo may be selected.
 */
package com.raltedor.photoselector.listener;

import com.raltedor.photoselector.model.PhotoItem;

/**
 * 选择管理回调
 *
 */
public interface SelectionListener {

    void onSelectionCleared();

    void onItemSelected(PhotoItem photo);

    int getMaxCount();

    boolean canSelect(PhotoItem photo);
}
