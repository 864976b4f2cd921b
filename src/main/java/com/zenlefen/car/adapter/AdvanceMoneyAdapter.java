/*
 * Binds each AdvanceMoney to a recycled row and sets or resets every field on each bind, so no
 * value from the row's previous item remains.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.AdvanceMoney;
import com.zenlefen.car.utils.PriceFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The dealer's own advance rows: order, car, status, amount and pay date (SalesmanAdvanceMoneyAdapter
 * adds the dealer name for the salesman's list).
 */
public class AdvanceMoneyAdapter extends BaseRecyclerAdapter<AdvanceMoney> {

    public AdvanceMoneyAdapter(int layoutId, List<AdvanceMoney> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, AdvanceMoney item, int position) {
        helper.setText(R.id.advance_order, item.getOrderNumber());
        helper.setText(R.id.advance_car_name, item.getCarName());
        helper.setText(R.id.advance_state, item.getStatusString());

        // A null amount clears the text, since the view may still hold an earlier row's amount;
        // otherwise the amount's toString() goes through PriceFormatter.formatMoney and gets 元
        // appended.
        if (item.getPaymentAmount() != null) {
            helper.setText(R.id.advance_price, PriceFormatter.formatMoney(item.getPaymentAmount().toString()) + "元");
        } else {
            helper.setText(R.id.advance_price, "");
        }

        // The date view is toggled both ways so a row hidden for a null date shows again when
        // reused; the day-only pattern drops the time of day and follows the device locale.
        if (item.getPayDate() == null) {
            helper.setVisible(R.id.advance_date, false);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            helper.setVisible(R.id.advance_date, true);
            helper.setText(R.id.advance_date, "放款时间：" + format.format(item.getPayDate()));
        }
    }
}
