/*
 * Shows status "0" contracts in a paged recycler list, with each fetched page grouped by order
 * number before setListData receives it. onResume, onRefresh and onLoadMore all go through
 * loadContracts. That method takes the stored token and the presenter's current page and requests
 * ten rows of status "0". onActivityCreated calls initAdapter, which uses the adapter field. Only
 * createAdapter assigns that field, so createAdapter has to run before onActivityCreated.
 */
package com.zenlefen.car.acts.money.contract.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.ContractAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerFragment;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.ContractInfo;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.ContractGroup;
import com.zenlefen.car.utils.ContractGroupUtils;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.fragment_tab_list)
public class ContractStatusZeroFragment extends BaseRecyclerFragment {

    private ApiService api;
    private ContractAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        api = httpHelper.create(ApiService.class);
        // This depends on createAdapter having already set the adapter field. Without it,
        // initAdapter dereferences null.
        initAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current page is requested again on each resume, so the list is refreshed whenever
        // the fragment becomes visible.
        loadContracts();
    }

    private void initAdapter() {
        adapter.setOnItemClickListener((v, contract, position) -> {
        });
    }

    private void loadContracts() {
        String token = LoginPrefs.getStoredToken(getSafeContext());
        // presenter.getPage() supplies the page number. buildQueryParams adds status "0" and 10
        // rows.
        Map<String, String> params = buildQueryParams(presenter.getPage());

        addSubscription(ObservableRequest.Builder.create(api.listContracts(token, params))
                .setCallback(new BaseSubscriber() {

                    @Override
                    public void onSuccessResult(Object data) {
                        showContracts((BaseEntity<PageEntity<ContractInfo>>) data);
                    }

                    private void showContracts(BaseEntity<PageEntity<ContractInfo>> listBaseEntity) {
                        //处理数据
                        List<ContractGroup> contractGroups = ContractGroupUtils.groupByOrderNumber(listBaseEntity.getData().getData());
                        // When grouping yields null, nothing is set and the earlier list contents
                        // stay on screen.
                        if (contractGroups != null) {
                            ContractStatusZeroFragment.this.setListData(contractGroups);
                        }
                    }
                })
                .subscribe());
    }

    /**
     * One page of status "0" contracts with a fixed page size, e.g. pageNo 2 gives page=2,
     * rows=10. The map that is returned is whatever ParamsUtils.build produces from these entries.
     */
    private Map<String, String> buildQueryParams(int pageNo) {
        Map<String, String> params = new HashMap<>();
        params.put("status", "0");
        params.put("page", String.valueOf(pageNo));
        params.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more send the identical request. The page that is sent is whatever
        // presenter.getPage() returns at that moment.
        loadContracts();
    }

    @Override
    public void onLoadMore() {
        loadContracts();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // The adapter is created with null initial data, and later loads fill it. This assignment
        // is the one initAdapter depends on.
        adapter = new ContractAdapter(R.layout.adapter_contract, null);
        return adapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
