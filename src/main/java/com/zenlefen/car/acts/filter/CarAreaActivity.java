/*
 * Lists pickup areas that arrive as a JSON array in the "json" extra, using the "title" extra as
 * the title, and returns the choice to the caller with result code 772. Tapping a row returns only
 * its position. The custom row opens CustomActivity with request code 661 and, when that returns
 * 771, passes the typed text on as "carArea". It shares the activity_color_choose layout with
 * ColorChooseActivity.
 */
package com.zenlefen.car.acts.filter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltedor.adapter.recycler.RecyclerAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.router.ActivityRouter;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.ItemAdapter;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.model.ItemEntity;

import java.util.List;

/**
 * ClassName: CarAreaActivity
 * Description: 取车区域
 */
@ContentView(R.layout.activity_color_choose)
public class CarAreaActivity extends BaseRecyclerActivity {
    @InjectView(R.id.recyclerView) private RecyclerView recyclerView;
    /**
     * This is the brandItemName view of the shared layout. It is relabelled here as the
     * custom-area row.
     */
    @InjectView(R.id.brandItemName) private TextView customAreaText;
    private ItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        toolbar.setTitleContent(getIntent().getStringExtra("title"));
        TextBinder.setText(customAreaText,"自定义区域");
        // The rows exist only in the intent, so nothing is loaded over the network.
        List<ItemEntity> areas = JSON.parseArray(getIntent().getStringExtra("json"),ItemEntity.class);
        // The click listener is set before the rows are bound.
        bindItemClick();
        setListData(areas);
    }
    private void bindItemClick(){
        // Only the position is returned, not the item, so the caller maps it back into the list it
        // sent as "json".
        adapter.setOnItemClickListener((itemView, item, position) -> {
            ActivityRouter.from(activity)
                    .finish(true)
                    .setResult(772)
                    .putExtra("position",position)
                    .start();
        });

    }
    /**
     * The custom row is brandItemLayout in the shared layout.
     */
    @OnClick(R.id.brandItemLayout)
    private void onCustomClick(View v) {
        ActivityRouter.from(this)
                .to(CustomActivity.class)
                .putExtra("from","carArea")
                .forResult(true)
                .requestCode(661)
                .start();
    }
    @Override
    public RecyclerAdapter createAdapter() {
        // The field is set here, and bindItemClick uses it, so it must run after this.
        adapter = new ItemAdapter(R.layout.adapter_model_choose_item,null);
        return adapter;
    }
    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }
    /**
     * Left empty because the list comes only from the intent.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 661 is the request code used by onCustomClick, and 771 is the code CustomActivity
        // returns. The caller receives "carArea" instead of "position" under the same result 772,
        // and can tell the two cases apart by the extra.
        if (requestCode == 661 && resultCode == 771){
            ActivityRouter.from(this)
                    .putExtra("carArea",data.getStringExtra("custom"))
                    .finish(true)
                    .setResult(772)
                    .start();
        }
    }
}
