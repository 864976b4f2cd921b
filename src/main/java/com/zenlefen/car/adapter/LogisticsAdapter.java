/*
 * Shows one logistics order per row: order number, car name, logistics fee and basic fee as
 * formatted money with the 元 suffix, and the add date.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.LogisticsBase;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.PriceFormatter;

import java.util.List;

public class LogisticsAdapter extends BaseRecyclerAdapter<LogisticsBase> {

    public LogisticsAdapter(int layoutId, List<LogisticsBase> lists) {
        super(layoutId, lists);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, LogisticsBase logisticsBase, int pos) {
        holder.setText(R.id.logistics_order, logisticsBase.getOrderNumber());
        holder.setText(R.id.logistics_car_name, logisticsBase.getCarName());
        // A missing fee writes an empty string rather than skipping the call, so a reused row does
        // not keep the previous order's amount.
        if (logisticsBase.getLogisticsFee() != null)
            holder.setText(R.id.logistics_price, PriceFormatter.formatMoney(logisticsBase.getLogisticsFee().toString()) + "元");
        else holder.setText(R.id.logistics_price, "");
        if (logisticsBase.getBasicFee()!= null)
            holder.setText(R.id.logistics_nogo, PriceFormatter.formatMoney(logisticsBase.getBasicFee().toString()) + "元");
        else holder.setText(R.id.logistics_nogo, "");
        // A null add date hides the date view; any other date is formatted and the view is made
        // visible again for reused rows.
        if (logisticsBase.getAddDate() == null) {
            holder.setVisible(R.id.logistics_date, false);
        } else {
            String dateText = DateUtils.formatDateTime(logisticsBase.getAddDate());
            holder.setVisible(R.id.logistics_date, true);
            holder.setText(R.id.logistics_date, dateText);
        }
    }

}
