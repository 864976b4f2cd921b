/*
 * Binds each feedback entry to a list row, showing its text and its creation time formatted down
 * to date, hour and minute.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.FeedbackList;

import java.util.List;

public class FeedbackAdapter extends BaseRecyclerAdapter<FeedbackList> {

    public FeedbackAdapter(int layoutId, List<FeedbackList> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, FeedbackList list, int position) {
        holder.setText(R.id.content, list.getFeedback());
        // The create date is turned into a primitive long before formatting, so each row needs a
        // non-null create date.
        holder.setText(R.id.date, com.raltedor.utils.date.DateUtils.formatDateHourMinute(list.getCreateDate().longValue()));
    }
}
