/*
 * Binds plain strings into the modelName view and always hides the modelPrice view; ItemAdapter
 * does the same with ItemEntity text.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;

import java.util.List;

public class StringAdapter extends BaseRecyclerAdapter<String> {
  public StringAdapter(int layoutId, List<String> data) {
    super(layoutId, data);
  }

  @Override
  protected void convert(RecyclerViewHolder helper, String item, int position) {

    helper.setText(R.id.modelName, item);
    helper.setVisible(R.id.modelPrice, false);

  }
}
