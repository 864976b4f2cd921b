/*
 * Shows a paged list of charge-back orders filtered to type 2, and opens the detail screen for a
 * tapped order. The base class gets the adapter from createAdapter. onActivityCreated then builds
 * the API service and attaches the click handler, which needs that adapter to be in place. Every
 * resume, refresh or load-more sends the same request with the page number the presenter holds at
 * that moment. A successful response hands that page's item list to setListData.
 */
package com.zenlefen.car.acts.money.chargeback.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.chargeback.ChargeBackDetailActivity;
import com.zenlefen.car.adapter.ChargeBackAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerFragment;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.ChargeBack;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 退单列表（type = 2）
 */
@ContentView(R.layout.fragment_tab_list)
public class ChargeBackTypeTwoFragment extends BaseRecyclerFragment{

    private ApiService apiService;
    /**
     * Assigned only in createAdapter. It stays null until the base class has asked for the
     * adapter, and bindItemClick reads it.
     */
    private ChargeBackAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        apiService = httpHelper.create(ApiService.class);
        // Must come after super.onActivityCreated, because the adapter field has to be set before
        // a listener can be attached to it.
        bindItemClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so the list is requested anew after returning from the
        // detail screen.
        loadList();
    }

    private void bindItemClick() {
        adapter.setOnItemClickListener((view, backOrder, position) -> {
            // The id is unboxed to an int, so a null id would throw here. The status is passed as
            // its display string rather than a code.
            com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(ChargeBackDetailActivity.class)
                    .putExtra("orderId", backOrder.getId().intValue())
                    .putExtra("status", backOrder.getStatusString())
                    .start();
        });
    }

    private void loadList() {
        addSubscription(ObservableRequest.Builder.create(apiService.listBackOrders(LoginPrefs.getStoredToken(getSafeContext()), buildQueryParams(presenter.getPage())))
                .setCallback(new BaseSubscriber<BaseEntity<PageEntity<ChargeBack>>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<PageEntity<ChargeBack>> entity) {
                        // Only the success path is handled here. The outer getData is the page
                        // wrapper and the inner one is its item list.
                        ChargeBackTypeTwoFragment.this.setListData(entity.getData().getData());
                    }
                }).subscribe());
    }

    private Map<String, String> buildQueryParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(2));
        params.put("page", String.valueOf(page));
        // Example: page 3 gives type "2", page "3" and rows "10". The map then goes through
        // ParamsUtils.build, and its result is what the request sends.
        params.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more share one request. The page sent is whatever presenter.getPage() returns
        // at call time.
        loadList();
    }

    @Override
    public void onLoadMore() {
        loadList();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        adapter = new ChargeBackAdapter(R.layout.adapter_back_item, null);
        return adapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // No item decoration is supplied for this list.
        return null;
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
