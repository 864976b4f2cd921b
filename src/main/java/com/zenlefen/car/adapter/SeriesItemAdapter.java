/*
 * Binds each SeriesItem's name and makes its clickRL view open CarModelActivity for that series.
 * The constructor is package-private, and SeriesAdapter creates instances of it.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.utils.router.ActivityRouter;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.filter.CarModelActivity;
import com.zenlefen.car.model.SeriesItem;

import java.util.List;

public class SeriesItemAdapter extends BaseRecyclerAdapter<SeriesItem> {


    SeriesItemAdapter(int layoutId, List<SeriesItem> data) {
        super(layoutId, data);
    }


    @Override
    protected void convert(RecyclerViewHolder helper, SeriesItem item, int position) {
        helper.setText(R.id.brandItemName, item.getName());
        // The id is sent as an int via intValue under the seriesId key. The lambda captures the
        // item bound here, so each row opens its own series.
        helper.setOnClickListener(R.id.clickRL, view -> ActivityRouter.from(helper.getItemView().getContext()).to(CarModelActivity.class).putExtra("seriesId", item.getId().intValue()).start());
    }
}
