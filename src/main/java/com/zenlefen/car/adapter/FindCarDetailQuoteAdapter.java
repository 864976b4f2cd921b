/*
 * Binds FindCarDetailQuote rows: the portrait loads through ImageLoader, the dealer and quote
 * texts are copied as given, and the deadline line is shown or hidden for each item.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.zenlefen.car.R;
import com.zenlefen.car.model.FindCarDetailQuote;
import com.zenlefen.car.utils.DateUtils;

import java.util.List;

/**
 * The quotes on one car demand: the quoting dealer (portrait, name, phone, area), the quote and
 * where the car is, and until when the quote holds.
 */
public class FindCarDetailQuoteAdapter extends BaseRecyclerAdapter<FindCarDetailQuote> {

    public FindCarDetailQuoteAdapter(int layoutId, List<FindCarDetailQuote> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, FindCarDetailQuote item, int position) {
        // The default header image stands in both while the portrait loads and when it is missing
        // or fails.
        ImageLoader.getInstance().load(item.getPortrait()).into(helper.getView(R.id.quotePortrait))
                .placeholder(R.drawable.client_header_default).error(R.drawable.client_header_default).show();
        helper.setText(R.id.quoteContacts, item.getContacts());
        helper.setText(R.id.quotePhone, item.getPhone());
        helper.setText(R.id.quoteArea, item.getArea());
        helper.setText(R.id.quotePrice, item.getQuoteString());
        helper.setText(R.id.quoteLocation, item.getQuoteLocation());
        // Hidden when absent and made visible otherwise, so a reused row that hid it shows the
        // deadline again.
        if (item.getDeadlineDate() == null) {
            helper.setVisible(R.id.quoteDeadline, false);
        } else {
            helper.setVisible(R.id.quoteDeadline, true);
            // DateUtils.formatDateTime produces the date text; only the 有效期至 label is added here.
            helper.setText(R.id.quoteDeadline, "有效期至：" + DateUtils.formatDateTime(item.getDeadlineDate()));
        }
    }
}
