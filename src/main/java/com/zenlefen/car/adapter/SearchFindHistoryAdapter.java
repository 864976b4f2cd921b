package com.zenlefen.car.adapter;

import com.raltedor.a.c.a_2;
import com.raltedor.a.c.e;
import com.zenlefen.car.R;
import com.zenlefen.car.model.SearchFindHistoryEntity;

import java.util.List;

public class SearchFindHistoryAdapter extends a_2<SearchFindHistoryEntity> {

    public SearchFindHistoryAdapter(int layoutResId, List<SearchFindHistoryEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void a(e holder, SearchFindHistoryEntity item, int position) {
        // Each find-history entry shows just its search content under R.id.name.
        holder.a(R.id.name, item.getSearchContent());
    }
}
