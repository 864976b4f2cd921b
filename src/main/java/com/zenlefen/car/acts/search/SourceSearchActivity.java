/*
 * Search entry screen for car sources with two lists. One is a five-column hot-brand grid run by
 * the base recycler machinery through createAdapter, createLayoutManager and setListData; the
 * other is a stored-history list wired by hand in setupHistoryList. Typing a keyword, tapping a
 * brand and tapping a history row each set keyword and call openResults, which starts
 * SourceListActivity with it under "parameter". onCreate creates the API client, configures both
 * lists, binds listeners, requests hot brands and reads the history. History is read again only
 * after a confirmed clear.
 */
package com.zenlefen.car.acts.search;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.common.KeyboardUtils;
import com.raltedor.utils.router.ActivityRouter;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.HotBrandAdapter;
import com.zenlefen.car.adapter.SearchHistoryAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.SearchHistoryDao;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.HotBrandsItem;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.SearchHistoryEntity;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.views.ListDividerDecoration;

import java.util.List;

@ContentView(R.layout.activity_search)
public class SourceSearchActivity extends BaseRecyclerActivity {

    @InjectView(R.id.searchEt)
    private EditText searchInput;

    /**
     * 热门品牌
     */
    @InjectView(R.id.recyclerView)
    private RecyclerView hotBrandList;

    @InjectView(R.id.hiddenRL)
    private RelativeLayout historyLayout;

    /**
     * 搜索历史记录
     */
    @InjectView(R.id.historyRecyclerView)
    private RecyclerView historyList;

    // 搜索关键字
    private String keyword;

    private HotBrandAdapter hotBrandAdapter;

    /**
     * Created in onCreate before loadHotBrands uses it.
     */
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = httpHelper.create(ApiService.class);

        // Both lists have nested scrolling turned off and are not treated as fixed-size, since
        // their row counts change as data arrives.
        hotBrandList.setNestedScrollingEnabled(false);
        hotBrandList.setHasFixedSize(false);

        historyList.setNestedScrollingEnabled(false);
        historyList.setHasFixedSize(false);
        // Keeps the history list from taking focus.
        historyList.setFocusable(false);

        // bindListeners needs hotBrandAdapter, which only createAdapter assigns.
        bindListeners();
        loadHotBrands();
        // History is read here and after a clear only, so keywords saved on the results screen do
        // not show until this activity is created again.
        showSearchHistory();
    }

    private void showSearchHistory() {
        List<SearchHistoryEntity> searchHistories = SearchHistoryDao.querySearchHistory(activity);
        // Null and empty lists both hide the history section; the list, null or not, is still
        // passed to setupHistoryList.
        if (searchHistories == null || searchHistories.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
        }
        setupHistoryList(historyList, searchHistories);
    }

    private void setupHistoryList(RecyclerView recyclerView, List<SearchHistoryEntity> searchHistories) {
        // Every call builds a new layout manager and a new adapter and replaces the old ones, so
        // after a clear the emptied list is shown through a fresh adapter.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The queried list is passed directly as the adapter's data.
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(R.layout.adapter_history, searchHistories);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);

        // The click handler must be attached to each new adapter, because the previous adapter is
        // dropped together with its listener.
        adapter.setOnItemClickListener((v, item, position) -> {
            keyword = item.getSearchContent();
            openResults();
        });
    }

    @OnClick(R.id.search_btn)
    private void onSearchClick(View v) {
        KeyboardUtils.hideSoftInput(activity, v);
        // Empty text is not rejected; SourceListActivity then runs the search without saving
        // history.
        keyword = TextBinder.getText(searchInput);
        openResults();
    }

    @OnClick(R.id.back_iv)
    private void onBackClick(View v) {
        KeyboardUtils.hideSoftInput(activity, v);
        onToolbarBack();
    }

    @OnClick(R.id.btnDeleteall)
    private void onClearHistoryClick(View v) {
        new MaterialDialog.Builder(this)
                .content("确定删除全部历史记录")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.app_orange)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    // Only the positive action clears the source-search table; any other action
                    // leaves it unchanged.
                    if (action == DialogAction.POSITIVE) {
                        SearchHistoryDao.clearTable(activity, SearchHistoryEntity.class);
                        // Rebuilds the history list so the section hides once the table is empty.
                        showSearchHistory();
                    }
                }).show();
    }

    private void bindListeners() {
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Other editor actions return false and are left unhandled.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = TextBinder.getText(searchInput);
                KeyboardUtils.hideSoftInput(activity, v);
                openResults();
                return true;
            }
            return false;
        });

        hotBrandAdapter.setOnItemClickListener((view, item, position) -> {
            // A brand tap searches with the brand name as the keyword.
            keyword = item.getCarBrandName();
            openResults();
        });
    }

    private void openResults() {
        ActivityRouter.from(this)
                .to(SourceListActivity.class)
                .putExtra("parameter", keyword)
                .start();
    }

    /**
     * 加载热门品牌
     */
    private void loadHotBrands() {
        // No page is sent, and onLoadMore does nothing, so only the first response fills the grid.
        addSubscription(ObservableRequest.Builder
                .create(apiService.listHotBrands(LoginPrefs.getStoredToken(activity)))
                .setCallback(new BaseSubscriber() {

                    @Override
                    public void onSuccessResult(Object entity) {
                        // Unchecked cast to the page-of-HotBrandsItem shape.
                        onDataLoaded((BaseEntity<PageEntity<HotBrandsItem>>)entity);
                    }

                    public void onDataLoaded(BaseEntity<PageEntity<HotBrandsItem>> entity) {
                        // Feeds the base list, which uses hotBrandAdapter from createAdapter; the
                        // history list is not touched.
                        setListData(entity.getData().getData());
                    }
                })
                .subscribe()
        );
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // Returns null; the brand divider is added in createLayoutManager instead.
        return null;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // The divider is added directly to hotBrandList.
        hotBrandList.addItemDecoration(new ListDividerDecoration(this, R.drawable.hot_divider_bg));
        // Five brand cells per row.
        return new GridLayoutManager(this, 5);
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // The adapter is built with no data; hot brands arrive through setListData.
        hotBrandAdapter = new HotBrandAdapter(R.layout.item_hot_brand, null);
        return hotBrandAdapter;
    }

    /**
     * Left empty because the hot-brand grid does not page.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Pages are counted from 0 on this screen.
     */
    @Override
    public int getStartPage() {
        return 0;
    }
}
