/*
 * Shows a paged list of cash orders for the stored login token and hands the one the user taps
 * back to the screen that opened it. onCreate creates the API service and then calls setUpList,
 * which binds the tap handler and sends the first request. onRefresh and onLoadMore both call
 * loadCashItems again. loadCashItems reads the inherited presenter's page on every call and asks
 * for ten rows per page. A tap leaves with result code 771 and the tapped item under the extra
 * "entity".
 */
package com.zenlefen.car.acts.item;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.CashItemAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.CashItemEntity;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_notice)
public class CashItemActivity extends BaseRecyclerActivity {

    /**
     * Stays null until onCreate assigns it, and every request is built through it.
     */
    private ApiService orderService;
    /**
     * Assigned only in createAdapter. setUpList uses it right after super.onCreate, so it relies
     * on the base class calling createAdapter before that point.
     */
    private CashItemAdapter cashOrderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be set before setUpList, because setUpList starts the first request
        // through this service.
        orderService = httpHelper.create(ApiService.class);

        toolbar.setTitleContent("选择订单");
        setUpList();
    }

    private void setUpList() {
        // Each tapped row is sent back whole under "entity" with result 771, and finish(true) is
        // set on the same router call.
        cashOrderAdapter.setOnItemClickListener((view, item, position) -> com.raltedor.utils.router.ActivityRouter.from(activity)
                .finish(true)
                .setResult(771)
                .putExtra("entity", item)
                .start());

        loadCashItems();
    }

    private void loadCashItems() {
        // addSubscription receives the subscribed request, so the base class can hold it alongside
        // the other calls this screen makes.
        addSubscription(ObservableRequest.Builder.create(orderService
                .listCashOrders(LoginPrefs.getStoredToken(activity), buildPageParams(presenter.getPage())))
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object o) {
                        // The cast checks only that the response is a BaseEntity. The generic
                        // types are erased at run time, so a wrong element type would only show up
                        // later, when the list reads its rows.
                        onDataLoaded((BaseEntity<PageEntity<CashItemEntity>>) o);
                    }

                    public void onDataLoaded(BaseEntity<PageEntity<CashItemEntity>> loadMoneyBaseEntity) {
                        PageEntity<CashItemEntity> orderEntityPageEntity = loadMoneyBaseEntity.getData();

                        // The response is unwrapped in two steps, the body and then the page, and
                        // only the page's rows reach the list.
                        setListData(orderEntityPageEntity.getData());
                    }
                })
                .subscribe());
    }

    /**
     * Builds the query for one page. For pageNumber 2 the map holds page "2" and rows "10" before
     * ParamsUtils.build processes it.
     */
    private Map<String, String> buildPageParams(int pageNumber) {
        final Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNumber));
        params.put("rows", String.valueOf(10));

        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }


    @Override
    public void onRefresh() {
        loadCashItems();
    }

    /**
     * This sends the same request as onRefresh. Which page comes back depends only on
     * presenter.getPage() at call time.
     */
    @Override
    public void onLoadMore() {
        loadCashItems();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        cashOrderAdapter = new CashItemAdapter(R.layout.adapter_cash_order_item, null);
        return cashOrderAdapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public boolean isPagingEnabled() {
        // Returning true turns on paging for this list, so onLoadMore can run as well as
        // onRefresh.
        return true;
    }
}
