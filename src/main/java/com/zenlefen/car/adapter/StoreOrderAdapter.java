/*
 * Binds each StoreEntity to a row showing its apply code, car name, dealer name, VIN and status
 * text. It shows the apply time formatted by DateUtils.formatDateTime, or hides the date view when
 * that time is null.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.StoreEntity;
import com.zenlefen.car.utils.DateUtils;

import java.util.List;

public class StoreOrderAdapter extends BaseRecyclerAdapter<StoreEntity> {


    public StoreOrderAdapter(int layoutId, List<StoreEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, StoreEntity item, int position) {
        helper.setText(R.id.check_order, item.getApplyCode());
        helper.setText(R.id.check_model, item.getCarName());
        helper.setText(R.id.dealer, item.getDealerName());
        helper.setText(R.id.check_no, item.getVin());
        helper.setText(R.id.check_state, item.getStatusString());

        // Both branches set visibility because row views are reused. A null apply time hides the
        // date view, and any other value shows it again before writing the formatted text.
        if (item.getApplyTime()==null){
            helper.setVisible(R.id.check_date, false);
        }else {
            helper.setVisible(R.id.check_date, true);
            helper.setText(R.id.check_date, DateUtils.formatDateTime(item.getApplyTime()));
        }
    }
}
