package com.zenlefen.car.adapter;

import com.raltedor.a.c.a_2;
import com.raltedor.a.c.e;
import com.zenlefen.car.R;
import com.zenlefen.car.model.FeedbackList;

import java.util.List;

public class FeedbackAdapter extends a_2<FeedbackList> {

    public FeedbackAdapter(int layoutId, List<FeedbackList> data) {
        super(layoutId, data);
    }

    @Override
    protected void a(e holder, FeedbackList list, int position) {
        holder.a(R.id.content, list.getFeedback());
        // The create date must not be null: unboxing through longValue() throws
        // NullPointerException on null.
        holder.a(R.id.date, com.raltedor.utils.e.a.c(list.getCreateDate().longValue()));
    }
}
