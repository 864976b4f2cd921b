/*
 * Shows a paged list of charge-back orders that the current login token may apply to, and returns
 * the tapped one to the caller. The flow matches the cash-order picker. onCreate creates the
 * service and calls setUpList. setUpList binds the tap handler and sends the first request.
 * onRefresh and onLoadMore both reach loadChargeBacks. Each request takes its page number from the
 * inherited presenter and asks for ten rows. A tap finishes with result code 771 and the item
 * under the extra "entity".
 */
package com.zenlefen.car.acts.item;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.ChargeBackEntityAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.ChargeBackEntity;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_notice)
public class ChargeBackItemActivity extends BaseRecyclerActivity {

    /**
     * Null until onCreate creates it from httpHelper, and loadChargeBacks dereferences it on every
     * call.
     */
    private ApiService orderService;
    /**
     * Filled only by createAdapter. setUpList depends on the base class having made that call
     * during super.onCreate.
     */
    private ChargeBackEntityAdapter chargeBackAdapter;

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
        // The tapped ChargeBackEntity goes back under "entity" with result code 771, and the
        // router is told to finish this screen.
        chargeBackAdapter.setOnItemClickListener((view, item, position) -> com.raltedor.utils.router.ActivityRouter.from(activity)
                .finish(true)
                .setResult(771)
                .putExtra("entity", item)
                .start());

        loadChargeBacks();
    }

    private void loadChargeBacks() {
        // The endpoint is listApplicableBackOrders. The token and the page query are read fresh
        // each time, so a changed login or a moved page affects the next request.
        addSubscription(ObservableRequest.Builder.create(orderService
                .listApplicableBackOrders(LoginPrefs.getStoredToken(activity), buildPageParams(presenter.getPage())))
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object o) {
                        // Only the outer BaseEntity type is checked at run time. The generic parts
                        // of the cast are erased and go unchecked.
                        onDataLoaded((BaseEntity<PageEntity<ChargeBackEntity>>) o);
                    }

                    public void onDataLoaded(BaseEntity<PageEntity<ChargeBackEntity>> loadMoneyBaseEntity) {
                        PageEntity<ChargeBackEntity> orderEntityPageEntity = loadMoneyBaseEntity.getData();

                        // Only the rows of the returned page reach the base list. The page wrapper
                        // itself is dropped here.
                        setListData(orderEntityPageEntity.getData());
                    }
                })
                .subscribe());
    }

    /**
     * Same page query as the other order pickers. For page 1 it holds page "1" and rows "10", and
     * ParamsUtils.build then processes it.
     */
    private Map<String, String> buildPageParams(int pageNumber) {
        final Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNumber));
        params.put("rows", String.valueOf(10));

        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }


    @Override
    public void onRefresh() {
        loadChargeBacks();
    }

    /**
     * This sends the same request as onRefresh. Which page comes back depends only on
     * presenter.getPage() at call time.
     */
    @Override
    public void onLoadMore() {
        loadChargeBacks();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        chargeBackAdapter = new ChargeBackEntityAdapter(R.layout.adapter_cash_order_item, null);
        return chargeBackAdapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public boolean isPagingEnabled() {
        // Enables paging, which makes onLoadMore reachable for this list.
        return true;
    }
}
