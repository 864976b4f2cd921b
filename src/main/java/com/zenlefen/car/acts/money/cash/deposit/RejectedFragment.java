/*
 * Shows a paged list of cash deposit records requested with status 2 and opens UpdateCashActivity
 * for a tapped record, so these records can be edited and resubmitted. The list loads on every
 * resume and on each refresh or load-more, always asking for the page presenter.getPage() reports
 * at that moment, ten rows at a time. Results go to setListData. The adapter field is set only in
 * createAdapter, which therefore has to run before onActivityCreated attaches the click listener.
 */
package com.zenlefen.car.acts.money.cash.deposit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.retrofit2.util.ParamsUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.cash.UpdateCashActivity;
import com.zenlefen.car.adapter.CashDepositAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerFragment;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.CashDeposit;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 保证金列表（status 为 2），点击进入修改界面
 */
@ContentView(R.layout.fragment_tab_list)
public class RejectedFragment extends BaseRecyclerFragment {

    private ApiService apiService;
    private CashDepositAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The API is created before initListener, and before any resume-time load uses it.
        apiService = httpHelper.create(ApiService.class);

        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows the new state after UpdateCashActivity finishes a
        // successful edit.
        loadData();
    }

    private void initListener() {
        // cashId is the key UpdateCashActivity reads, falling back to 0 there if it is missing.
        adapter.setOnItemClickListener((view, cashDeposit, position) -> {
            //跳转到修改界面
            com.raltedor.utils.router.ActivityRouter.from(getSafeContext())
                    .to(UpdateCashActivity.class)
                    .putExtra("cashId", cashDeposit.getId().intValue())
                    .start();
        });
    }

    /**
     * Uses the stored login token. On success only the inner page's data list is passed on.
     */
    private void loadData() {
        addSubscription(ObservableRequest.Builder.create(apiService.listCashDeposits(LoginPrefs.getStoredToken(getSafeContext()), buildParams(presenter.getPage())))
                .setCallback(new BaseSubscriber<BaseEntity<PageEntity<CashDeposit>>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<PageEntity<CashDeposit>> entityBaseEntity) {
                        setListData(entityBaseEntity.getData().getData());
                    }
                })
                .subscribe());
    }

    /**
     * status is fixed at 2 and rows at 10; only page varies.
     */
    private Map<String, String> buildParams(int page) {
        Map<String, String> params = new HashMap<>();

        params.put("status", "2");
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(10));

        return ParamsUtils.build(params);
    }

    /**
     * Refresh and load more both call loadData. The page sent is whatever presenter.getPage() returns at
     * that moment.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // Created with null data; rows arrive later through setListData.
        adapter = new CashDepositAdapter(R.layout.adapter_cash_item, null);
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
