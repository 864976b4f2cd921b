/*
 * Binds search history entries to rows, one text per entry taken from its search content.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.SearchHistoryEntity;

import java.util.List;

public class SearchHistoryAdapter extends BaseRecyclerAdapter<SearchHistoryEntity> {

    public SearchHistoryAdapter(int layoutResId, List<SearchHistoryEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, SearchHistoryEntity item, int position) {
        // The name view gets the stored search content as it is, with no trimming or formatting.
        holder.setText(R.id.name, item.getSearchContent());
    }
}
