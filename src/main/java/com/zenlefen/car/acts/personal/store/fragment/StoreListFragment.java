/*
 * Shows a paged list of store entries fetched with listStockOut and opens StoreDetailActivity for
 * the tapped entry, passing its id as the "orderId" extra. createAdapter stores the adapter that
 * onActivityCreated then gives a click listener, so the adapter must be created before that call.
 * onResume, onRefresh and onLoadMore each reload through loadStores, which requests the
 * presenter's current page with 10 rows and passes the entries to setListData.
 */
package com.zenlefen.car.acts.personal.store.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.StoreOrderAdapter;
import com.zenlefen.car.acts.personal.store.StoreDetailActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerFragment;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.StoreEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.fragment_tab_list)
public class StoreListFragment extends BaseRecyclerFragment {
    /**
     * Holds the id of the most recently tapped entry; only the click listener writes it.
     */
    private int storeId;

    private ApiService api;

    private StoreOrderAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here so it is ready when onResume, which comes later in the lifecycle, triggers
        // the first load.
        api = httpHelper.create(ApiService.class);

        initItemClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadStores();
    }

    private void initItemClick() {
        adapter.setOnItemClickListener((v, entity, position) -> {
            storeId = ((StoreEntity) entity).getId();
            com.raltedor.utils.router.ActivityRouter.from(getActivity())
                    .to(StoreDetailActivity.class)
                    .putExtra("orderId", storeId)
                    .start();

        });
    }

    /**
     * 加载出入库单，可能有多个或者 没有
     */
    private void loadStores() {
        // Sends the stored login token with the paging map; the subscription goes through
        // addSubscription.
        addSubscription(ObservableRequest.Builder
                .create(api.listStockOut(LoginPrefs.getStoredToken(this.getSafeContext()), buildPageParams(presenter.getPage())))
                .setCallback(new BaseSubscriber<BaseEntity<PageEntity<StoreEntity>>>() {

                    @Override
                    public void onSuccessResult(final BaseEntity<PageEntity<StoreEntity>> body) {
                        showStores(body);
                    }

                    public void showStores(final BaseEntity<PageEntity<StoreEntity>> body) {
                        // The outer entity's data is a page entity, and that page's getData is the
                        // entry list shown.
                        StoreListFragment.this.setListData(body.getData().getData());
                    }
                })
                .subscribe());
    }

    /**
     * Returns the given page number and a fixed page size of 10 as strings, e.g. page 1 gives
     * page=1 and rows=10, passed through ParamsUtils.build.
     */
    private Map<String, String> buildPageParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    public void onRefresh() {
        loadStores();
    }

    @Override
    public void onLoadMore() {
        loadStores();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // Saved in the field for initItemClick; it is created without initial data.
        adapter = new StoreOrderAdapter(R.layout.adapter_store_item, null);
        return adapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // No item decoration is used for this list.
        return null;
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

}
