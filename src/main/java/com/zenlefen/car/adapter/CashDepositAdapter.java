/*
 * Binds each CashDeposit to a row showing its order number, car name, formatted deposit and add
 * time. A null deposit clears the price text, and a null add time hides the date view.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.CashDeposit;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.PriceFormatter;

import java.util.List;

public class CashDepositAdapter extends BaseRecyclerAdapter<CashDeposit> {


  public CashDepositAdapter(int layoutId, List<CashDeposit> data) {
    super(layoutId, data);
  }

  @Override
  protected void convert(RecyclerViewHolder helper, CashDeposit item, int position) {
    helper.setText(R.id.cash_order, item.getOrderNumber());
    helper.setText(R.id.cash_car_name, item.getCarName());

    // Text is set in both branches so a reused row never keeps the previous item's price. A
    // non-null deposit is turned into a string, passed through PriceFormatter, and given a fixed
    // unit suffix.
    if (item.getDeposit() != null) {
      helper.setText(R.id.cash_price, PriceFormatter.formatMoney(item.getDeposit().toString()) + "元");
    } else {
      helper.setText(R.id.cash_price, "");
    }

    // Visibility is set explicitly in both branches because a row hidden for one item may be
    // reused for an item that has a date.
    if (item.getAddTime() == null) {
      helper.setVisible(R.id.cash_date, false);
    } else {

      String dateText = DateUtils.formatDateTime(item.getAddTime());

      helper.setVisible(R.id.cash_date, true);
      helper.setText(R.id.cash_date, dateText);
    }
  }
}
