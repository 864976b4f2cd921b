/*
 * Keeps the adapter's rows in one mutable list that is never null and reports each change to
 * RecyclerView. Replacing and clearing the rows send a full refresh, and appending sends a range
 * insert.
 */
package com.raltedor.adapter.recycler;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Root type of the list adapters: holds the data list that the list screens page into.
 * {@code createAdapter()} of the list base classes returns this type.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected List<T> data;

    public RecyclerAdapter(List<T> data) {
        // A null list becomes an empty ArrayList, so getItemCount and addData never see null; a
        // given list is kept itself and not copied.
        this.data = data == null ? new ArrayList<>() : data;
    }

    /** The data list itself; callers may edit it in place and then notify. */
    public List<T> getData() {
        return data;
    }

    /** Replaces the rows with the given list. */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /** Appends rows after the current ones. */
    public void addData(List<T> more) {
        // A null or empty batch returns before any notify.
        if (more == null || more.isEmpty()) {
            return;
        }
        // Example: with 10 rows, adding 5 fills positions 10 to 14, so notifyItemRangeInserted(10,
        // 5) animates only the new rows.
        int start = data.size();
        data.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    /** Removes every row. */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
