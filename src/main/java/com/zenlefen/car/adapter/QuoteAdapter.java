/*
 * Binds each Quote to a row of car name, status text, quote text and two dates formatted by
 * DateUtils.formatDateTime. Every field is set on each bind and none is hidden, so both date lines
 * always appear with their labels.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.Quote;
import com.zenlefen.car.utils.DateUtils;

import java.util.List;

/**
 * The user's quotes: the demanded car, the demand's status, the quote, when it was made and until
 * when it holds.
 */
public class QuoteAdapter extends BaseRecyclerAdapter<Quote> {

    public QuoteAdapter(int layoutId, List<Quote> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, Quote item, int position) {
        helper.setText(R.id.quoteCarName, item.getCarName());
        helper.setText(R.id.quoteStatus, item.getStatusString());
        helper.setText(R.id.quotePrice, item.getQuoteString());
        helper.setText(R.id.quoteDate, "报价时间：" + DateUtils.formatDateTime(item.getAddDate()));
        // Unlike FindCarDetailQuoteAdapter, this line is never hidden.
        helper.setText(R.id.quoteDeadline, "有效期至：" + DateUtils.formatDateTime(item.getDeadlineDate()));
    }
}
