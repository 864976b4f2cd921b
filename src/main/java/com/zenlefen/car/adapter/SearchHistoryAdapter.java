package com.zenlefen.car.adapter;

import com.raltedor.a.c.a_2;
import com.raltedor.a.c.e;
import com.zenlefen.car.R;
import com.zenlefen.car.model.SearchHistoryEntity;

import java.util.List;

public class SearchHistoryAdapter extends a_2<SearchHistoryEntity> {

    public SearchHistoryAdapter(int layoutResId, List<SearchHistoryEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void a(e holder, SearchHistoryEntity item, int position) {
        // Same binding as the find-history list, but for SearchHistoryEntity items.
        holder.a(R.id.name, item.getSearchContent());
    }
}
