/*
 * Binds AdvanceMoney rows for a list that spans dealers, so each row also shows the dealer name;
 * otherwise the binding follows AdvanceMoneyAdapter, with every field set or reset on each bind so
 * reused rows show nothing stale.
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
 * Advance payment rows showing order, car, dealer, status, amount and pay date.
 */
public class SalesmanAdvanceMoneyAdapter extends BaseRecyclerAdapter<AdvanceMoney> {

    public SalesmanAdvanceMoneyAdapter(int layoutId, List<AdvanceMoney> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, AdvanceMoney item, int position) {

        helper.setText(R.id.advance_order, item.getOrderNumber());
        helper.setText(R.id.advance_car_name, item.getCarName());
        // advance_dealer_name is the one view that the dealer's own list does not fill, so this
        // row layout must contain it.
        helper.setText(R.id.advance_dealer_name, item.getDealerName());
        helper.setText(R.id.advance_state, item.getStatusString());

        // A null amount clears the field so a recycled row keeps no earlier amount. Otherwise the
        // amount is formatted and suffixed with 元.
        if (item.getPaymentAmount() != null) {
            // The amount's toString() text is what PriceFormatter.formatMoney works on; this
            // adapter adds only the 元 suffix.
            helper.setText(R.id.advance_price, PriceFormatter.formatMoney(item.getPaymentAmount().toString()) + "元");
        } else {
            helper.setText(R.id.advance_price, "");
        }

        // Day-level format in the device locale; the time of day is dropped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

        // The date is hidden when absent and made visible again otherwise, so recycled rows show
        // it correctly.
        if (item.getPayDate() == null) {
            helper.setVisible(R.id.advance_date, false);
        } else {
            // Formatted before the view is made visible, then shown with the 放款时间 label in front.
            String dateText = dateFormat.format(item.getPayDate());
            helper.setVisible(R.id.advance_date, true);
            helper.setText(R.id.advance_date, "放款时间：" + dateText);
        }

    }
}
