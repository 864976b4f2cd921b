/*
 * Lists the feedback entries for one car source, page by page, on top of the recycler base class.
 * onCreate reads sourceId and calls loadFeedbacks, which asks listFeedbacks for
 * presenter.getPage() with 10 rows and passes the entries to setListData. onRefresh and onLoadMore
 * both reuse that same request, so which page comes back depends on the presenter's page at call
 * time.
 */
package com.zenlefen.car.acts.source;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.adapter.recycler.RecyclerAdapter;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.retrofit2.util.ParamsUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.FeedbackAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.FeedbackList;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_feed_back)
public class CarDetailFeedbackActivity extends BaseRecyclerActivity {
    // region 变量
    private ApiService feedbackApi;
    /**
     * Read with getIntExtra and widened to long, so it is 0 when the extra is missing.
     */
    private long sourceId;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.feedback_info);

        feedbackApi = httpHelper.create(ApiService.class);
        sourceId = getIntent().getIntExtra("sourceId", 0);

        loadFeedbacks();
    }

    // region 网络请求 ----- 反馈信息
    private void loadFeedbacks() {
        addSubscription(ObservableRequest.Builder.create(feedbackApi.listFeedbacks(
                LoginPrefs.getStoredToken(activity), buildPageParams(presenter.getPage())))
                .setCallback(new BaseSubscriber<BaseEntity<PageEntity<FeedbackList>>>() {

                    @Override
                    public void onSuccessResult(BaseEntity<PageEntity<FeedbackList>> data) {

                        // The response wraps a page object, and its inner list is what the base
                        // class receives.
                        setListData(data.getData().getData());
                    }
                }).subscribe());
    }

    private Map<String, String> buildPageParams(int page) {
        Map<String, String> map = new HashMap<>();
        map.put("carSourceId", String.valueOf(sourceId));
        map.put("page", String.valueOf(page));
        // The page size is fixed at 10 rows per request.
        map.put("rows", String.valueOf(10));
        return ParamsUtils.build(map);
    }
    // endregion

    // region 分页
    @Override
    public void onLoadMore() {
        loadFeedbacks();
    }

    @Override
    public void onRefresh() {
        loadFeedbacks();
    }
    // endregion

    // region RecyclerView 生命周期

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // Returning null adds no item decoration.
        return null;
    }

    @Override
    public RecyclerAdapter createAdapter() {
        // The adapter is built with null as its second argument; its rows arrive later through
        // setListData.
        return new FeedbackAdapter(R.layout.adapter_feedback_item, null);
    }
    // endregion

    @Override
    public boolean isPagingEnabled() {
        // Turns on the base class's paging, which is what drives onLoadMore.
        return true;
    }
}
