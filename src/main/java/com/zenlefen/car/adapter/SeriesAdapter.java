/*
 * Binds each SeriesInfo as a brand heading above a nested list of its car series. Each bind
 * creates a SeriesItemAdapter over getCarSeries, and that adapter handles taps on the individual
 * series rows.
 */
package com.zenlefen.car.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.SeriesInfo;

import java.util.List;

public class SeriesAdapter extends BaseRecyclerAdapter<SeriesInfo> {


    public SeriesAdapter(int layoutId, List<SeriesInfo> data) {
        super(layoutId, data);
    }


    @Override
    protected void convert(RecyclerViewHolder helper, SeriesInfo item, int position) {
        helper.setText(R.id.brandName, item.getName());
        // The layout manager and nested adapter are replaced on every bind, so a reused row view
        // shows only the current item's series.
        RecyclerView recyclerView = helper.getItemView().findViewById(R.id.brandRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(helper.getItemView().getContext()));

        SeriesItemAdapter adapter = new SeriesItemAdapter(R.layout.adapter_brand_item, item.getCarSeries());
        recyclerView.setAdapter(adapter);
    }
}
