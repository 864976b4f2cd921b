package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.zenlefen.car.R;
import com.zenlefen.car.model.HomeEntity;

import java.util.List;

public class HomeAdapter extends BaseRecyclerAdapter<HomeEntity> {

    public HomeAdapter(int layoutResId, List<HomeEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, HomeEntity item, int position) {
        // The same nodata drawable is passed to both placeholder and error, and the image URL is passed without
        // checks.
        ImageLoader.getInstance().load(item.getImagUrl()).into(holder.getView(R.id.icon))
                .placeholder(R.drawable.nodata).error(R.drawable.nodata).show();
    }
}
