/*
 * Lists car models by name, with an optional price shown in units of ten thousand.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.ModelItem;
import com.zenlefen.car.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.List;

public class ModelAdapter extends BaseRecyclerAdapter<ModelItem> {

    public ModelAdapter(int layoutId, List<ModelItem> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, ModelItem modelItem, int pos) {
        holder.setText(R.id.modelName, modelItem.getName());
        // A null or zero price hides the price view; otherwise, for example, 158000 divided by
        // 10000 gives 15.8, shown as divideFormatted formats it with the 万 suffix.
        if (BigDecimalUtils.isNullOrZero(modelItem.getPrice())) {
            holder.setVisible(R.id.modelPrice, false);
        } else {
            holder.setVisible(R.id.modelPrice, true);
            holder.setText(R.id.modelPrice, BigDecimalUtils.divideFormatted(modelItem.getPrice(), new BigDecimal(10000)) + "万");
        }
    }
}
