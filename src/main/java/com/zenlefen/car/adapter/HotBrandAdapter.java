/*
 * Binds each HotBrandsItem to a brand name and a logo loaded through ImageLoader. The baoma
 * drawable serves as both the placeholder and the error image.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.zenlefen.car.R;
import com.zenlefen.car.model.HotBrandsItem;

import java.util.List;

public class HotBrandAdapter extends BaseRecyclerAdapter<HotBrandsItem> {


    public HotBrandAdapter(int layoutId, List<HotBrandsItem> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder helper, HotBrandsItem item, int position) {

        helper.setText(R.id.dealerName, item.getCarBrandName());
        // An icon value with no comma is loaded unchanged. An icon value that contains a comma has
        // every comma removed first, so a value with two commas loses both before loading.
        if (item.getIcon().lastIndexOf(",")==-1) {
            ImageLoader.getInstance().load(item.getIcon()).into(helper.getView(R.id.logoImg)).placeholder(R.drawable.baoma).error(R.drawable.baoma).show();
        }else {
            ImageLoader.getInstance().load(item.getIcon().replace(",","")).into(helper.getView(R.id.logoImg)).placeholder(R.drawable.baoma).error(R.drawable.baoma).show();
        }

    }
}
