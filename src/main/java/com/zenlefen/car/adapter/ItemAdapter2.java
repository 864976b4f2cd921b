package com.zenlefen.car.adapter;

import com.raltedor.a.c.a_2;
import com.raltedor.a.c.e;
import com.zenlefen.car.R;
import com.zenlefen.car.model.ItemEntity;

import java.util.List;

public class ItemAdapter2 extends a_2<ItemEntity> {

    public ItemAdapter2(int layoutResId, List<ItemEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void a(e holder, ItemEntity item, int position) {
        // Each item's text goes into R.id.itemTv; nothing else in the row is touched.
        holder.a(R.id.itemTv,item.getText());
    }
}
