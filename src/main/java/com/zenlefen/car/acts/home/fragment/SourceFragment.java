/*
 * Shows a paged list of car sources under a toolbar with search and message buttons. At creation
 * it sets up the API client, sets the notice icon from the shared AppConfig flag, attaches the
 * item click handler, subscribes to the event bus and loads the first page. Refresh and load-more
 * both call loadSourceList, which takes the page number from the base class's presenter, so which
 * page gets fetched depends on paging state held there. A tap on an item opens its detail screen
 * as a non-owner.
 */
package com.zenlefen.car.acts.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.notice.NoticeActivity;
import com.zenlefen.car.acts.search.SourceSearchActivity;
import com.zenlefen.car.acts.source.CarDetailActivity;
import com.zenlefen.car.adapter.CarSourceAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerFragment;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.MySource;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.StatusBarUtils;
import com.zenlefen.car.utils.analytics.EventTracker;
import com.zenlefen.car.views.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 车源
 */
@ContentView(R.layout.fragment_source)
public class SourceFragment extends BaseRecyclerFragment {

    @InjectView(R.id.commonToolbar)
    private CommonToolbar toolbar;

    /**
     * Created in onActivityCreated before loadSourceList first uses it.
     */
    private ApiService carApi;

    /**
     * Assigned only in createAdapter; setupSourceListener needs that to have run first.
     */
    private CarSourceAdapter sourceAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar.setTitleContent(R.string.source_title);
        toolbar.setLeftImageButtonVisible(false);
        carApi = httpHelper.create(ApiService.class);
        // Sets the starting icon from the shared flag written by HomeFragment.
        if (AppConfig.hasNewMessage) {
            toolbar.setRightImageResource(R.drawable.message_new);
        } else {
            toolbar.setRightImageResource(R.drawable.message);
        }
        applyTitleBarColor();
        setupSourceListener();
        subscribeRxEvents();
        loadSourceList();
    }

    private void subscribeRxEvents() {
        addSubscription(com.raltedor.retrofit2.rxbus.RxBus.getInstance().toObservable(RxEntity.class).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(rxEntity -> {
            // Tab 1 is this fragment's tab; choosing it brings back the primary colour that
            // HomeFragment changes.
            if (rxEntity.getPageTab() == 1) {
                applyTitleBarColor();
            }

            // Runs on every bus event. Either a true event or the shared flag keeps the
            // new-message icon; only both being false shows the plain one.
            if (rxEntity.isHasNewMsg() || AppConfig.hasNewMessage) {
                toolbar.setRightImageResource(R.drawable.message_new);
            } else {
                toolbar.setRightImageResource(R.drawable.message);
            }
        }));
    }

    private void applyTitleBarColor() {
        StatusBarUtils.setStatusBarColor(getActivity(), R.color.colorPrimary);
        toolbar.getFrame().setBackgroundResource(R.color.colorPrimary);
    }

    @OnClick(R.id.find)
    private void onSearchClick(View view) {
        EventTracker.trackSimpleEvent(getActivity(), "car_source_search");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(SourceSearchActivity.class)
                .start();
    }

    /**
     * Opens notices with no login or status check.
     */
    @OnClick(2131296714)
    private void onMessageClick(View view) {
        EventTracker.trackSimpleEvent(getActivity(), "car_source_message");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(NoticeActivity.class)
                .start();
    }

    private void setupSourceListener() {
        sourceAdapter.setOnItemClickListener((view, item, position) -> {
            // The car name goes into the tracked event, so the event shows which listing was
            // tapped.
            EventTracker.trackEvent(getActivity(), "top_car_source_list", item.getCarName());
            com.raltedor.utils.router.ActivityRouter.from(getActivity())
                    .to(CarDetailActivity.class)
                    .putExtra("carStatus", item.getStatusString())
                    .putExtra("sourceId", item.getId().intValue())
                    .putExtra("isOwner", false)
                    .start();
        });
    }

    private void loadSourceList() {
        // Every call asks the presenter for the current page; the same request serves first load,
        // refresh and load-more.
        addSubscription(com.raltedor.retrofit2.adapter.ObservableRequest.Builder.create(carApi.listCarSources(LoginPrefs.getStoredToken(getSafeContext()), buildPageParams(presenter.getPage())))
                .setCallback(new BaseSubscriber<BaseEntity<PageEntity<MySource>>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<PageEntity<MySource>> entity) {
                        // The response nests twice: BaseEntity wraps a PageEntity, whose getData
                        // is the row list passed to the base class.
                        SourceFragment.this.setListData(entity.getData().getData());
                    }
                })
                .subscribe());
    }

    private Map<String, String> buildPageParams(int page) {
        Map<String, String> params = new HashMap<>();
        // For page 2 the map before building is parameter "", page "2", rows "10";
        // ParamsUtils.build turns it into the map that is returned.
        params.put("parameter", "");
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    public void onRefresh() {
        // Uses whatever page the presenter reports at that moment.
        loadSourceList();
    }

    @Override
    public void onLoadMore() {
        // Same request as refresh; only the presenter's page number can change between them.
        loadSourceList();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        sourceAdapter = new CarSourceAdapter(R.layout.adapter_brand_cars, null);
        return sourceAdapter;
    }

    @Override
    public boolean isPagingEnabled() {
        // Turns on the base class's load-more handling for this list.
        return true;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // No item decoration object is given for this list.
        return null;
    }

}
