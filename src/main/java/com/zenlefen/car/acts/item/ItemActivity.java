/*
 * Shows a fixed list of choices passed in through the intent and reports the tapped one in two
 * ways. The title and a JSON array of ItemEntity arrive as the extras "title" and "json". The
 * parsed list is kept in items and shown through setListData. A tap posts an RxEntity with that
 * item's id and text on the RxBus, then finishes with result code 772 and the tapped position.
 * Nothing is fetched from the network, so refresh does nothing.
 */
package com.zenlefen.car.acts.item;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.raltedor.adapter.recycler.RecyclerAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.rxbus.RxBus;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.ChooseItemAdapter;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.model.ItemEntity;
import com.zenlefen.car.model.RxEntity;

import java.util.List;

@ContentView(R.layout.activity_notice)
public class ItemActivity extends BaseRecyclerActivity {

    private ChooseItemAdapter itemAdapter;
    /**
     * Parsed once in onCreate and shown as-is, so a row's position also indexes this list in the
     * click handler.
     */
    private List<ItemEntity> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String title = getIntent().getStringExtra("title");
        toolbar.setTitleContent(title);
        items = JSON.parseArray(getIntent().getStringExtra("json"), ItemEntity.class);
        bindItemClick();
    }

    private void bindItemClick() {
        itemAdapter.setOnItemClickListener((view, item, position) -> {
            RxEntity rxEntity = new RxEntity();
            // The id and text are read from items by position, not from the clicked item, which
            // only works because the adapter shows this same list in the same order.
            rxEntity.setDurationNumber(items.get(position).getId());
            rxEntity.setDurationDescription(items.get(position).getText());
            // The event is posted before the router finishes the screen, so subscribers get the
            // choice even though only the position travels back as a result.
            RxBus.getInstance().post(rxEntity);

            com.raltedor.utils.router.ActivityRouter.from(activity)
                    .finish(true)
                    .setResult(772)
                    .putExtra("position", position)
                    .start();
        });

        setListData(items);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public RecyclerAdapter createAdapter() {
        itemAdapter = new ChooseItemAdapter(R.layout.adapter_choose_item, null);
        return itemAdapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }
}
