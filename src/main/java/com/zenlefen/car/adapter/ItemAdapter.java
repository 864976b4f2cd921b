/*
 * Binds each ItemEntity's text into the modelName view and always hides the modelPrice view, so a
 * layout that has a price slot can show text-only rows.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.ItemEntity;

import java.util.List;

public class ItemAdapter extends BaseRecyclerAdapter<ItemEntity> {
  public ItemAdapter(int layoutId, List<ItemEntity> data) {
    super(layoutId, data);
  }

  @Override
  protected void convert(RecyclerViewHolder helper, ItemEntity item, int pos) {

    helper.setText(R.id.modelName, item.getText());
    helper.setVisible(R.id.modelPrice, false);

  }
}
