/*
 * Binds each ChooseDealerEntity's name into the single chooseName text view of its row; no other
 * view is touched.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.ChooseDealerEntity;

import java.util.List;

public class ChooseDealerAdapter extends BaseRecyclerAdapter<ChooseDealerEntity> {
  public ChooseDealerAdapter(int layoutId, List<ChooseDealerEntity> data) {
    super(layoutId, data);
  }

  @Override
  protected void convert(RecyclerViewHolder helper, ChooseDealerEntity item, int position) {

    helper.setText(R.id.chooseName, item.getName());

  }
}
