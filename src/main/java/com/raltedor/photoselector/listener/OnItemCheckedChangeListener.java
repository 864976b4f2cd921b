package com.raltedor.photoselector.listener;

import android.view.View;

/**
 * Item的选择回调事件
 *
 */
public interface OnItemCheckedChangeListener {

    /**
     * Reports the view, its position and the new checked state.
     */
    void onItemChecked(View view, int position, boolean isChecked);
}
