/*
 * Builds each row by inflating one layout into a RecyclerViewHolder, fills it through the
 * subclass's convert, and turns taps and long presses on the row's root view into listener calls
 * that carry the item and its current position. Storage of the rows and getItem come from
 * RecyclerAdapter. The two listeners may be set at any time, because the click handlers read the
 * fields only when a click happens.
 */
package com.raltedor.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter for one row layout: rows are inflated from {@code layoutResId} and filled by
 * {@link #convert}; a tap or long press on a row goes to the listeners with the row's item.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerAdapter<T> {

    /** Tap on a row. */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    /** Long press on a row; returns true when handled. */
    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(View view, T item, int position);
    }

    protected final int layoutResId;
    private OnItemClickListener<T> onItemClickListener;
    private OnItemLongClickListener<T> onItemLongClickListener;

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        super(data);
        this.layoutResId = layoutResId;
    }

    /** Fills one row from its item. */
    protected abstract void convert(RecyclerViewHolder helper, T item, int position);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public void setLongItemListener(OnItemLongClickListener<T> listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent supplies the layout params, but RecyclerView itself
        // adds the row to the list.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured here, because the holder is
            // reused for other rows. NO_POSITION appears when the row was removed or the data
            // changed before the layout caught up, and such clicks are dropped.
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, getItem(position), position);
            }
        });
        itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                return onItemLongClickListener.onItemLongClick(v, getItem(position), position);
            }
            // Without a long-click listener or a valid position, the press counts as not handled.
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, getItem(position), position);
    }
}
