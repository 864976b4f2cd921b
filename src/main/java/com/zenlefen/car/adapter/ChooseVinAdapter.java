/*
 * Binds each ChooseVinEntity's VIN into the chooseName text view; the text view id is the same one
 * ChooseDealerAdapter uses.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.ChooseVinEntity;

import java.util.List;

public class ChooseVinAdapter extends BaseRecyclerAdapter<ChooseVinEntity> {
  public ChooseVinAdapter(int layoutId, List<ChooseVinEntity> data) {
    super(layoutId, data);
  }

  @Override
  protected void convert(RecyclerViewHolder helper, ChooseVinEntity item, int position) {

    helper.setText(R.id.chooseName, item.getVin());

  }
}
