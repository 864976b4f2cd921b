/*
 * Wraps one page's items in a typed list, null until set.
 */
package com.zenlefen.car.model;

import java.util.List;

/**
 * One page of a list answer.
 */
public class PageEntity<T> {

    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
