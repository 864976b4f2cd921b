/*
 * Shows a paged list of vehicle inspections filtered to status 1, and opens
 * CheckVehicleDetailActivity for a tapped item. The base class gets the adapter from
 * createAdapter, and onActivityCreated builds the API service and then wires that adapter for
 * clicks. Resume, refresh and load-more all send one request with the presenter's current page. A
 * successful response hands that page's item list to setListData.
 */
package com.zenlefen.car.acts.money.check.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.check.CheckVehicleDetailActivity;
import com.zenlefen.car.adapter.CheckVehicleAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerFragment;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.CheckVehicle;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 验车列表（status = 1）
 */
@ContentView(R.layout.fragment_tab_list)
public class CheckVehicleStatusOneFragment extends BaseRecyclerFragment {
    private ApiService apiService;
    /**
     * Null until createAdapter runs, and bindItemClick depends on it.
     */
    private CheckVehicleAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        apiService = httpHelper.create(ApiService.class);
        // Must come after super.onActivityCreated, so that the adapter field is already assigned.
        bindItemClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again each time the fragment resumes, including after returning from the detail
        // screen.
        loadList();
    }

    private void bindItemClick() {
        adapter.setOnItemClickListener((view, checkVehicle, position) -> {
            // The extras use the "inspectionId" and "status" keys that CheckVehicleDetailActivity
            // reads with getIntExtra, so both are sent as ints. A null id or status would throw
            // while unboxing.
            com.raltedor.utils.router.ActivityRouter.from(getSafeContext()).to(CheckVehicleDetailActivity.class)
                    .putExtra("inspectionId", checkVehicle.getId().intValue())
                    .putExtra("status", checkVehicle.getStatus().intValue())
                    .start();
        });
    }

    private void loadList() {
        addSubscription(ObservableRequest.Builder.create(apiService.listCarInspections(LoginPrefs.getStoredToken(getSafeContext()), buildQueryParams(presenter.getPage())))
                .setCallback(new BaseSubscriber<BaseEntity<PageEntity<CheckVehicle>>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<PageEntity<CheckVehicle>> entity) {
                        // Only success is handled here. The outer getData is the page wrapper and
                        // the inner one is its item list.
                        CheckVehicleStatusOneFragment.this.setListData(entity.getData().getData());
                    }
                }).subscribe());
    }

    private Map<String, String> buildQueryParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(1));
        params.put("page", String.valueOf(page));
        // Example: page 2 gives status "1", page "2" and rows "10", and the map is passed through
        // ParamsUtils.build before it is sent.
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
        adapter = new CheckVehicleAdapter(R.layout.adapter_check_item, null);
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
