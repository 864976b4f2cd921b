/*
 * Shows paged results of a find-car demand search for the keyword passed in the launching intent
 * under "parameter". onCreate creates the API client, reads the keyword, binds row clicks and
 * starts the first request. onLoadMore and onRefresh repeat the same request, each time asking
 * presenter for the current page. Each successful response goes to setListData, and a non-empty
 * keyword is then written to the find-search history that FindSearchActivity lists.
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
import com.zenlefen.car.adapter.FindCarAdapter;
import com.zenlefen.car.acts.find.FindCarDetailActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.SearchHistoryDao;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.FindCarList;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.SearchFindHistoryEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_brand_cars)
public class FindListActivity extends BaseRecyclerActivity {

    private ApiService apiService;

    private FindCarAdapter adapter;

    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadList, which uses apiService to build the request.
        apiService = httpHelper.create(ApiService.class);
        Intent intent = getIntent();
        // This is null when the extra is absent; a null keyword is still sent as the query value,
        // and no history is saved for it.
        keyword = intent.getStringExtra("parameter");

        toolbar.setTitleContent("搜索结果");
        // adapter is assigned only in createAdapter, so createAdapter must already have run by
        // this point.
        bindItemClick();

        loadList();
    }

    private void bindItemClick() {
        adapter.setOnItemClickListener((view, item, position) -> {
            // The item id is narrowed to an int with intValue before being passed as demandId, and
            // isOwner is passed as false.
            ActivityRouter.from(activity)
                    .to(FindCarDetailActivity.class)
                    .putExtra("demandId", item.getId().intValue())
                    .putExtra("isOwner", false)
                    .start();
        });
    }

    private void loadList() {
        // The page is read from presenter when the request is built, so the first load, refresh
        // and load-more differ only in the page the presenter reports.
        addSubscription(ObservableRequest.Builder
                .create(apiService.listCarDemands(LoginPrefs.getStoredToken(activity), buildParams(presenter.getPage())))
                .setCallback(new BaseSubscriber() {

                    @Override
                    public void onSuccessResult(Object entity) {
                        // Unchecked cast: the callback receives Object, and this assumes the
                        // response has the page-of-FindCarList shape.
                        onDataLoaded((BaseEntity<PageEntity<FindCarList>>)entity);
                    }

                    public void onDataLoaded(BaseEntity<PageEntity<FindCarList>> entity) {
                        setListData(entity.getData().getData());
                        // This runs after every successful page, including refresh and load-more,
                        // so one search can save the same keyword several times; a null or empty
                        // keyword is never stored.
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
        // The demand search sends the keyword under queryParameter, whereas SourceListActivity
        // sends it under parameter.
        requestMap.put("queryParameter", keyword);
        requestMap.put("page", String.valueOf(page));
        // Fixed page size of 10 rows per request.
        requestMap.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(requestMap);
    }

    private void saveSearchHistory() {
        SearchFindHistoryEntity historyEntity = new SearchFindHistoryEntity();
        // The entry is tied to the account stored in the client_phone preference.
        historyEntity.setAccount(com.raltedor.utils.prefs.PrefsUtils.getString(this, "client_phone"));
        historyEntity.setSearchContent(keyword);
        // The save result is only logged; a failed save does not change the displayed list.
        com.raltedor.retrofit2.logger.Logger.debug("insert searchHistory successful >>> ", "" +
                SearchHistoryDao.saveOrUpdateFindHistory(this, historyEntity));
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
        // The adapter is built with no data; rows arrive later through setListData.
        adapter = new FindCarAdapter(R.layout.adapter_allfind_car, null);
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
