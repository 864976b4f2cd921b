package com.raltedor.photoselector.listener;

import android.view.View;

/**
 * Item的选择回调事件
 *
 */
public interface OnItemCheckedChangeListener {

    /**
     * A tap on a photo of the grid: its view, its position, and whether the camera cell is shown
     * (then the grid positions are one ahead of the preview pages).
     */
    void onItemChecked(View view, int position, boolean cameraShown);
}
