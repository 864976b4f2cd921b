/*
 * Declares a callback that receives a selected position and its String item.
 */
package com.zenlefen.car.biz.alert;

 public interface ItemCallback {
        void onSelect(int position,String item);
    }
