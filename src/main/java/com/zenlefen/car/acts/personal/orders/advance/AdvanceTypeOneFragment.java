/*
 * Shows a paged list of advance-money records of type "1" and opens AdvanceDetailActivity with the
 * record's id and status when a row is tapped. createAdapter builds the adapter and
 * onActivityCreated attaches the click listener to it. onActivityCreated also creates the
 * ApiService that every request uses. onResume, onRefresh and onLoadMore all go through
 * loadAdvanceList, which sends the stored token plus type, page and row count to
 * listDealerCarOrders and passes the returned rows to setListData. The page number lives in the
 * inherited presenter, which onResume resets before loading.
 */
package com.zenlefen.car.acts.personal.orders.advance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.SalesmanAdvanceMoneyAdapter;
import com.zenlefen.car.acts.personal.orders.AdvanceDetailActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerFragment;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.AdvanceMoney;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.fragment_tab_list)
public class AdvanceTypeOneFragment extends BaseRecyclerFragment {

    /**
     * Created in onActivityCreated, so no list request can go out before that callback has run.
     */
    private ApiService apiService;

    /**
     * Only createAdapter assigns this; bindItemClicks dereferences it, so createAdapter must have
     * run before onActivityCreated.
     */
    private SalesmanAdvanceMoneyAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        apiService = httpHelper.create(ApiService.class);
        bindItemClicks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page counter is reset before the reload, so each time the fragment becomes visible
        // the list is fetched again from the presenter's starting page.
        presenter.resetPage();
        loadAdvanceList();
    }

    private void bindItemClicks() {
        // The id is unboxed with intValue(), so tapping a record whose id is null throws.
        adapter.setOnItemClickListener((view, item, position) ->
                com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(AdvanceDetailActivity.class)
                        .putExtra("orderId", item.getId().intValue())
                        .putExtra("status", item.getStatusString())
                        .start()
        );
    }

    private void loadAdvanceList() {
        // onRefresh, onLoadMore and onResume all end up here. The page sent is whatever
        // presenter.getPage() returns at call time.
        addSubscription(ObservableRequest.Builder.create(apiService.listDealerCarOrders(
                LoginPrefs.getStoredToken(getSafeContext()), buildParams(presenter.getPage()))
        ).setCallback(new BaseSubscriber<BaseEntity<PageEntity<AdvanceMoney>>>() {
            @Override
            public void onSuccessResult(BaseEntity<PageEntity<AdvanceMoney>> entity) {
                // The outer getData unwraps the response and the inner one the page's rows; a
                // response with no data object throws here.
                setListData(entity.getData().getData());
            }
        }).subscribe());
    }

    private Map<String, String> buildParams(int page) {
        Map<String, String> params = new HashMap<>();
        // The only value that separates this list from AdvanceTypeTwoFragment, which sends "2".
        params.put("type", "1");
        params.put("page", String.valueOf(page));
        // The page size is fixed at 10; the map returned by ParamsUtils.build, not the raw map, is
        // what gets sent.
        params.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    public void onRefresh() {
        loadAdvanceList();
    }

    @Override
    public void onLoadMore() {
        loadAdvanceList();
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public boolean isPagingEnabled() {
        // Turns on the inherited load-more path that ends in onLoadMore.
        return true;
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // The adapter starts without data; rows only arrive through setListData.
        adapter = new SalesmanAdvanceMoneyAdapter(R.layout.adapter_sale_advance_item, null);
        return adapter;
    }

}
