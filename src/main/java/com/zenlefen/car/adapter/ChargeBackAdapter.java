/*
 * Binds each ChargeBack to a row showing its order number, status text from getStatusString, car
 * name, and deposit. The deposit is formatted by PriceFormatter and followed by a fixed unit
 * character.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.ChargeBack;
import com.zenlefen.car.utils.PriceFormatter;

import java.util.List;

public class ChargeBackAdapter extends BaseRecyclerAdapter<ChargeBack> {


    public ChargeBackAdapter(int layoutId, List<ChargeBack> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, ChargeBack item, int position) {
        helper.setText(R.id.back_order, item.getOrderNumber());
        helper.setText(R.id.back_status, item.getStatusString());
        helper.setText(R.id.back_car_name, item.getCarName());


        // A null deposit still sets empty text rather than skipping the call, which clears
        // recycled rows. A non-null deposit is converted with toString before formatting.
        if (item.getDeposit() != null) {
            helper.setText(R.id.back_price, PriceFormatter.formatMoney(item.getDeposit().toString()) + "元");
        } else {
            helper.setText(R.id.back_price, "");
        }



    }
}
