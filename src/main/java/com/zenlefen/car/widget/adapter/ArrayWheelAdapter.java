/*
 * Holds the wheel's items in the given array. The count is the array's length and an item's text
 * is its toString; an index out of range or a null element gives null, which WheelView leaves
 * blank.
 */
package com.zenlefen.car.widget.adapter;

import android.content.Context;

/**
 * The items of a wheel, shown by their toString.
 */
public class ArrayWheelAdapter<T> {

    /**
     * The caller's array itself is kept, so later writes to it show on the next draw.
     */
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        return item == null ? null : item.toString();
    }
}
