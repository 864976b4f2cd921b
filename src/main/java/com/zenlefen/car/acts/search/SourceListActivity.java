/*
 * Shows paged results of a car-source search for the keyword that SourceSearchActivity passes
 * under "parameter". onCreate creates the API client, reads the keyword, binds row clicks to
 * CarDetailActivity and fires the first listCarSources request. Refresh and load-more repeat that
 * request with whatever page presenter reports. Successful responses go to setListData, and a
 * non-empty keyword is then saved to the source-search history, which is kept apart from the
 * find-search history that FindListActivity writes.
 */
package com.zenlefen.car.acts.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.router.ActivityRouter;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.CarSourceAdapter;
import com.zenlefen.car.acts.source.CarDetailActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.SearchHistoryDao;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.MySource;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.SearchHistoryEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_brand_cars)
public class SourceListActivity extends BaseRecyclerActivity {

    private ApiService apiService;

    private CarSourceAdapter adapter;

    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before loadList, which depends on it.
        apiService = httpHelper.create(ApiService.class);
        Intent intent = getIntent();
        // A missing extra leaves this null: the request still goes out with a null parameter, and
        // no history is saved.
        keyword = intent.getStringExtra("parameter");

        toolbar.setTitleContent("搜索结果");
        // Needs adapter, which only createAdapter assigns, to exist already.
        bindItemClick();
        loadList();
    }

    private void bindItemClick() {
        adapter.setOnItemClickListener((view, item, position) -> {
            // Besides the id, narrowed to an int as sourceId, the detail screen receives the
            // item's status string and isOwner set to false.
            ActivityRouter.from(activity)
                    .to(CarDetailActivity.class)
                    .putExtra("carStatus", item.getStatusString())
                    .putExtra("sourceId", item.getId().intValue())
                    .putExtra("isOwner", false)
                    .start();
        });
    }

    private void loadList() {
        // The first load, refresh and load-more all take this same request path; only the
        // presenter's current page changes between them.
        addSubscription(ObservableRequest.Builder
                .create(apiService.listCarSources(LoginPrefs.getStoredToken(activity), buildParams(presenter.getPage())))
                .setCallback(new BaseSubscriber() {

                    @Override
                    public void onSuccessResult(Object entity) {
                        // Unchecked cast of the untyped callback value to the page-of-MySource
                        // shape.
                        onDataLoaded((BaseEntity<PageEntity<MySource>>)entity);
                    }

                    public void onDataLoaded(BaseEntity<PageEntity<MySource>> entity) {
                        setListData(entity.getData().getData());
                        // Checked after each successful page, so one search can write the same
                        // keyword several times.
                        if (!TextUtils.isEmpty(keyword)) {
                            saveSearchHistory();
                        }
                    }
                })
                .subscribe()
        );
    }

    private Map<String, String> buildParams(int page) {
        Map<String, String> requestMap = new HashMap<>();
        // Source search sends the keyword under parameter, not under queryParameter as the demand
        // search does.
        requestMap.put("parameter", keyword);
        requestMap.put("page", String.valueOf(page));
        // 10 rows per page.
        requestMap.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(requestMap);
    }

    private void saveSearchHistory() {
        SearchHistoryEntity historyEntity = new SearchHistoryEntity();
        historyEntity.setAccount(com.raltedor.utils.prefs.PrefsUtils.getString(this, "client_phone"));
        historyEntity.setSearchContent(keyword);
        // Only the result of the save is logged; the list is shown either way.
        com.raltedor.retrofit2.logger.Logger.debug("insert searchHistory successful >>> ", "" +
                SearchHistoryDao.saveOrUpdateSearchHistory(this, historyEntity));
    }

    @Override
    public void onLoadMore() {
        loadList();
    }

    @Override
    public void onRefresh() {
        loadList();
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // No item decoration is supplied for this list.
        return null;
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // The adapter is built with no data; setListData supplies rows later.
        adapter = new CarSourceAdapter(R.layout.adapter_brand_cars, null);
        return adapter;
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.empty_search;
    }

}
