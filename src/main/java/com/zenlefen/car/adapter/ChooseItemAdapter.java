/*
 * Binds a list of ItemEntity to rows that show only each item's text; the position is not used, so
 * row order follows the data list.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.ItemEntity;

import java.util.List;

/**
 * Holds no state of its own; the layout id passed in chooses the row design, which must contain
 * itemTv.
 */
public class ChooseItemAdapter extends BaseRecyclerAdapter<ItemEntity> {

    public ChooseItemAdapter(int layoutResId, List<ItemEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, ItemEntity item, int position) {
        // Each item's text goes into R.id.itemTv; nothing else in the row is touched.
        holder.setText(R.id.itemTv,item.getText());
    }
}
