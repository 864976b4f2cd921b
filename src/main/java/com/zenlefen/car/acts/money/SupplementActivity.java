/*
 * Lists supplement orders for the stored login token a page at a time and opens an editor for the
 * tapped one. onCreate creates the service and binds the row taps, but it sends no request.
 * Loading starts in onResume, so the list is requested again each time the screen comes back into
 * view, for example after returning from EditSupplementActivity. Refresh and load-more go through
 * the same loader, which reads the presenter's page and asks for ten rows.
 */
package com.zenlefen.car.acts.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.supplement.EditSupplementActivity;
import com.zenlefen.car.adapter.AdvanceMoneyAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.AdvanceMoney;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_supplement)
public class SupplementActivity extends BaseRecyclerActivity {
    /**
     * Assigned in onCreate, which runs before the first onResume, so it is ready for the first
     * load.
     */
    private ApiService orderService;
    /**
     * Set in createAdapter. bindItemClicks relies on the base class having called it inside
     * super.onCreate.
     */
    private AdvanceMoneyAdapter supplementAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderService = httpHelper.create(ApiService.class);

        toolbar.setTitleContent(R.string.advance_supplement);
        //绑定条目点击监听
        bindItemClicks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate lets edits made on the next screen show up once
        // the user comes back.
        loadSupplementOrders();
    }

    /**
     * 绑定条目点击监听
     */
    private void bindItemClicks() {
        // Unlike the picker screens, this opens the editor and does not finish, so the user
        // returns here and onResume reloads.
        supplementAdapter.setOnItemClickListener((view, item, position) ->

                com.raltedor.utils.router.ActivityRouter.from(activity)
                        .to(EditSupplementActivity.class)
                        .putExtra("orderId", item.getId().intValue())
                        .putExtra("status", item.getStatusString())
                        .start());
    }

    /**
     * 加载列表数据
     */
    public void loadSupplementOrders() {

        // This requests one page of supplement orders. onResume, onRefresh and onLoadMore all
        // come through here.
        addSubscription(ObservableRequest.Builder.create(orderService
                .listSupplementOrders(LoginPrefs.getStoredToken(activity), buildPageParams(presenter.getPage())))
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object o) {
                        // The cast checks only the outer BaseEntity at run time, because the
                        // generic arguments are erased.
                        onDataLoaded((BaseEntity<PageEntity<AdvanceMoney>>) o);
                    }

                    public void onDataLoaded(BaseEntity<PageEntity<AdvanceMoney>> loadMoneyBaseEntity) {
                        PageEntity<AdvanceMoney> orderEntityPageEntity = loadMoneyBaseEntity.getData();

                        // Only the rows of the page go to the base list.
                        setListData(orderEntityPageEntity.getData());
                    }
                })
                .subscribe());
    }


    /**
     * For pageNumber 1 the map holds page "1" and rows "10" before ParamsUtils.build processes it.
     */
    private Map<String, String> buildPageParams(int pageNumber) {
        final Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNumber));
        params.put("rows", String.valueOf(10));

        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }


    @Override
    public void onRefresh() {
        // Uses the presenter's page as it stands, so whether this restarts at the first page
        // depends on the base class.
        loadSupplementOrders();
    }

    /**
     * This sends the same request as onRefresh. Which page comes back depends only on
     * presenter.getPage() at call time.
     */
    @Override
    public void onLoadMore() {
        loadSupplementOrders();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        supplementAdapter=new AdvanceMoneyAdapter(R.layout.adapter_advance_item,null);
        return supplementAdapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public boolean isPagingEnabled() {
        // Enables paging for this list, which is what makes load-more requests possible.
        return true;
    }
}
