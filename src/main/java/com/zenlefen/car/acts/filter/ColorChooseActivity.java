/*
 * Picks a car color for the caller. A fixed list of eleven colors is shown, and tapping one
 * returns it as "color" with result code 771. The custom row opens CustomActivity with request
 * code 661, passing the same "from" value, and forwards the typed text as "color" with 771. The
 * "from" extra, "colorOut" or "colorIn", sets the title and the custom screen's mode.
 */
package com.zenlefen.car.acts.filter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.adapter.recycler.RecyclerAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.router.ActivityRouter;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.StringAdapter;
import com.zenlefen.car.base.BaseRecyclerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: ColorChooseActivity
 * Description: 颜色选择
 */

@ContentView(R.layout.activity_color_choose)
public class ColorChooseActivity extends BaseRecyclerActivity {
    @InjectView(R.id.recyclerView) private RecyclerView recyclerView;

    private StringAdapter adapter;
    /**
     * Read by initToolbar and onCustomClick. Any value other than "colorOut" is treated as
     * "colorIn" by onCustomClick, while initToolbar then sets no title.
     */
    private String fromSource;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        fromSource = getIntent().getStringExtra("from");
        initToolbar();
        loadColors();
        // Uses the adapter field, which createAdapter assigns.
        setupItemClick();

    }
    private void initToolbar(){
        // Only "colorOut" and "colorIn" set a title. Any other value keeps the toolbar default.
        switch (fromSource){
            case "colorOut":
                toolbar.setTitleContent(R.string.choose_color_out);
                break;
            case "colorIn":
                toolbar.setTitleContent(R.string.choose_color_in);
                break;
        }
    }
    private void loadColors(){
        List<String> list = new ArrayList<>();
        list.add("红");
        list.add("黑");
        list.add("白");
        list.add("银");
        list.add("灰");
        list.add("蓝");
        list.add("金");
        list.add("棕");
        list.add("绿");
        list.add("橙");
        list.add("黄");
        // The colors are fixed, so onRefresh has nothing to reload.
        setListData(list);
    }
    @OnClick(R.id.brandItemLayout)
    private void onCustomClick(View v) {
        // Forwards the same origin so CustomActivity shows the matching title and hint.
        if (fromSource.equals("colorOut")){
            ActivityRouter.from(this)
                    .to(CustomActivity.class)
                    .putExtra("from","colorOut")
                    .forResult(true)
                    .requestCode(661)
                    .start();
        }else {
            ActivityRouter.from(this)
                    .to(CustomActivity.class)
                    .putExtra("from","colorIn")
                    .forResult(true)
                    .requestCode(661)
                    .start();
        }
    }

    private void setupItemClick(){
        adapter.setOnItemClickListener((itemView, color, position) -> {
            // Returns the color text itself, unlike CarAreaActivity, which returns a position.
            ActivityRouter.from(activity)
                    .putExtra("color",color)
                    .finish(true)
                    .setResult(771)
                    .start();
        });
    }
    @Override
    public RecyclerAdapter createAdapter() {
        adapter = new StringAdapter(R.layout.adapter_model_choose_item, null);
        return adapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same code pair as CarAreaActivity. The custom text goes out under "color", so the
        // caller handles it like a list pick.
        if (requestCode == 661 && resultCode == 771){
            ActivityRouter.from(this)
                    .putExtra("color",data.getStringExtra("custom"))
                    .finish(true)
                    .setResult(771)
                    .start();
        }
    }
}
