/*
 * Shows the user's notice columns as a list. Each resume, refresh or load-more fetches the columns
 * with the stored login token, gives each column a drawable chosen by its name, and passes the
 * list to both the adapter and the base list. Tapping a column opens NoticeItemActivity with that
 * column's name as the "title" extra. The adapter field is set in createAdapter and must already
 * exist when onCreate binds the click listener.
 */
package com.zenlefen.car.acts.notice;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.NoticeEntityAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.NoticeEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.List;

/**
 * 消息通知
 */
@ContentView(R.layout.activity_notice)
public class NoticeActivity extends BaseRecyclerActivity {

    private ApiService apiService;
    private NoticeEntityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.mynotice);
        apiService = httpHelper.create(ApiService.class);
        bindItemClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume, and not only in onCreate, reloads the columns each time the
        // screen comes back to the front, for example after backing out of a column.
        loadNotices();
    }

    private void bindItemClick() {
        // Only the column name is passed. NoticeItemActivity uses it both as its toolbar title and
        // as the pushColumn request filter.
        adapter.setOnItemClickListener((view, entity, position) ->
                com.raltedor.utils.router.ActivityRouter.from(activity).to(NoticeItemActivity.class)
                        .putExtra("title", entity.getColumnName())
                        .start());
    }

    private void loadNotices() {
        addSubscription(ObservableRequest.Builder.create(apiService.listNotices(LoginPrefs.getStoredToken(activity)))
                .setCallback(new BaseSubscriber<BaseEntity<List<NoticeEntity>>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<List<NoticeEntity>> entities) {
                        // If getData is null, applyNoticeIcons does nothing, so the adapter and
                        // list keep their earlier contents.
                        applyNoticeIcons(entities.getData());
                    }
                }).subscribe());
    }

    /**
     * 根据栏目名称给NoticeEntity设置Icon
     */
    private void applyNoticeIcons(List<NoticeEntity> entities) {
        if (entities != null) {
            int size = entities.size();
            for (int i = 0; i < size; i++) {
                // The switch matches the exact column name, and any other name leaves that
                // entity's icon unchanged. A switch on a null String throws NullPointerException.
                switch (entities.get(i).getColumnName()) {
                    case "垫资专栏":
                        entities.get(i).setIcon(R.drawable.message_advance);
                        break;
                    case "车源专栏":
                        entities.get(i).setIcon(R.drawable.message_source);
                        break;
                    case "活动专栏":
                        entities.get(i).setIcon(R.drawable.message_activity);
                        break;
                    case "系统消息":
                        entities.get(i).setIcon(R.drawable.message_system);
                        break;
                    case "寻车专栏":
                        entities.get(i).setIcon(R.drawable.message_find);
                        break;
                    default:
                        break;
                }
            }
            // The same list, with its icons set, goes to the adapter and then through setListData
            // to the base list.
            adapter.setEntities(entities);
            setListData(entities);
        }
    }

    @Override
    public void onRefresh() {
        loadNotices();
    }

    @Override
    public void onLoadMore() {
        // Load-more runs the same request as refresh, and this request carries no page number.
        loadNotices();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // The adapter starts with null data, and rows arrive through setListData. bindItemClick
        // relies on this field being assigned here.
        adapter = new NoticeEntityAdapter(R.layout.adapter_notice, null);
        return adapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.empty_message;
    }

}
