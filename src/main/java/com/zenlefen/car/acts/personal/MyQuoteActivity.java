/*
 * Lists the user's quotes page by page and opens the car-wanted post behind a tapped quote. The
 * first page loads in onCreate, and both refresh and load-more rerun the same request with the
 * stored token, the presenter's current page and 10 rows. The adapter field is set in
 * createAdapter, and bindItemClick needs it to be set beforehand.
 */
package com.zenlefen.car.acts.personal;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.QuoteAdapter;
import com.zenlefen.car.acts.find.FindCarDetailActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.Quote;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_my_quote)
public class MyQuoteActivity extends BaseRecyclerActivity {

    private ApiService apiService;
    private QuoteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent("我的报价");
        apiService = httpHelper.create(ApiService.class);
        bindItemClick();
        loadQuotes();
    }

    private void bindItemClick() {
        // The quote's id is sent as demandId, with isOwner set to false, unlike the owner's own
        // find-car list.
        adapter.setOnItemClickListener((view, info, position) ->
                com.raltedor.utils.router.ActivityRouter.from(activity).to(FindCarDetailActivity.class)
                        .putExtra("demandId", info.getId().intValue()).putExtra("isOwner", false).start());
    }

    private void loadQuotes() {
        addSubscription(ObservableRequest.Builder.create(apiService.listMyQuotes(
                LoginPrefs.getStoredToken(activity),
                buildPageParams(presenter.getPage())))
                .setCallback(new BaseSubscriber<BaseEntity<PageEntity<Quote>>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<PageEntity<Quote>> entity) {
                        // The inner list of the page wrapper goes to the base list.
                        setListData(entity.getData().getData());
                    }

                }).subscribe());
    }

    private Map<String, String> buildPageParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // The page size is fixed at 10 rows.
        params.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    public void onRefresh() {
        loadQuotes();
    }

    @Override
    public void onLoadMore() {
        loadQuotes();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // The adapter starts with null data, and rows arrive through setListData.
        adapter = new QuoteAdapter(R.layout.adapter_my_quote, null);
        return adapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public boolean isEmptyViewEnabled() {
        // Turns on the base class's empty view. No getEmptyLayoutId override is given in this
        // class.
        return true;
    }
}
