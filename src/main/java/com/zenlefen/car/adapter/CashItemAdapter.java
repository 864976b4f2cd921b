/*
 * Binds each CashItemEntity to order number, car name and deposit views. The deposit is formatted
 * through PriceFormatter from its string form and given a fixed unit suffix.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.CashItemEntity;
import com.zenlefen.car.utils.PriceFormatter;

import java.util.List;

public class CashItemAdapter extends BaseRecyclerAdapter<CashItemEntity> {


  public CashItemAdapter(int layoutId, List<CashItemEntity> data) {
    super(layoutId, data);
  }

  @Override
  protected void convert(RecyclerViewHolder helper, CashItemEntity item, int pos) {

    helper.setText(R.id.orderTv, item.getOrderNumber());
    helper.setText(R.id.carTypeTv, item.getCarName());

    // The empty-string branch clears the price view for a null deposit, so a reused row does not
    // show an earlier item's amount.
    if (item.getDeposit() != null) {
      helper.setText(R.id.cashTv, PriceFormatter.formatMoney(item.getDeposit().toString()) + "元");
    } else {
      helper.setText(R.id.cashTv, "");
    }

  }
}
