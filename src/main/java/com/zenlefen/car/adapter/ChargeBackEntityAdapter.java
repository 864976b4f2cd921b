/*
 * Binds each ChargeBackEntity to order number, car name and deposit views. It uses the same view
 * ids and the same deposit formatting as CashItemAdapter.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.ChargeBackEntity;
import com.zenlefen.car.utils.PriceFormatter;

import java.util.List;

public class ChargeBackEntityAdapter extends BaseRecyclerAdapter<ChargeBackEntity> {


    public ChargeBackEntityAdapter(int layoutId, List<ChargeBackEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, ChargeBackEntity item, int pos) {

        helper.setText(R.id.orderTv, item.getOrderNumber());
        helper.setText(R.id.carTypeTv, item.getCarName());
        // Both branches write the price view, so a null deposit leaves it empty instead of showing
        // text from a previously bound entity.
        if (item.getDeposit() != null) {
            helper.setText(R.id.cashTv, PriceFormatter.formatMoney(item.getDeposit().toString()) + "元");
        } else {
            helper.setText(R.id.cashTv, "");
        }

    }
}
