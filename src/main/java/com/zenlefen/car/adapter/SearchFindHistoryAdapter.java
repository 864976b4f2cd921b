/*
 * Shows each SearchFindHistoryEntity as a row holding only its search content, written to the name
 * view.
 */
package com.zenlefen.car.adapter;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.zenlefen.car.R;
import com.zenlefen.car.model.SearchFindHistoryEntity;

import java.util.List;

public class SearchFindHistoryAdapter extends BaseRecyclerAdapter<SearchFindHistoryEntity> {

    public SearchFindHistoryAdapter(int layoutResId, List<SearchFindHistoryEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, SearchFindHistoryEntity item, int position) {
        // Only the search content is bound; no other field of the entity is shown in the row.
        holder.setText(R.id.name, item.getSearchContent());
    }
}
