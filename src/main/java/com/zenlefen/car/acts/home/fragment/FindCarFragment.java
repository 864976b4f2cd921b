/*
 * Shows a paged list of car-finding demands, with search, a message icon and a detail screen for
 * each item. The base recycler fragment gets its adapter from createAdapter and asks for data
 * through onRefresh and onLoadMore. Both of these go through loadFindCarList, which requests the
 * page presenter holds and passes the result list to setListData. A bus subscription restyles the
 * title when tab index 2 is shown, updates the message icon, and reloads the list on an event
 * whose issue type is findCarQuoted.
 */
package com.zenlefen.car.acts.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.find.FindCarDetailActivity;
import com.zenlefen.car.acts.notice.NoticeActivity;
import com.zenlefen.car.acts.search.FindSearchActivity;
import com.zenlefen.car.adapter.FindCarAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerFragment;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.FindCarList;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.StatusBarUtils;
import com.zenlefen.car.utils.analytics.EventTracker;
import com.zenlefen.car.views.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

import rx.schedulers.Schedulers;

@ContentView(R.layout.fragment_find_car)
public class FindCarFragment extends BaseRecyclerFragment {
    @InjectView(R.id.commonToolbar)
    private CommonToolbar titleBar;
    /**
     * Set by createAdapter; bindItemClick dereferences it in onActivityCreated, so it must exist
     * by then.
     */
    private FindCarAdapter adapter;
    /**
     * Created in onActivityCreated; loadFindCarList dereferences it, so no load may run before
     * that.
     */
    private ApiService carService;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleContent(R.string.find_title);
        titleBar.setLeftImageButtonVisible(false);
        // Created before the first loadFindCarList at the end of this method, which needs it.
        carService = httpHelper.create(ApiService.class);
        bindItemClick();
        if (AppConfig.hasNewMessage)
            titleBar.setRightImageResource(R.drawable.message_new);
        else
            titleBar.setRightImageResource(R.drawable.message);
        applyTitleStyle();
        bindItemClick();
        subscribeMessages();
        loadFindCarList();
    }

    private void subscribeMessages() {
        addSubscription(com.raltedor.retrofit2.rxbus.RxBus.getInstance().toObservable(RxEntity.class)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(rxEntity -> {
                    // 2 is the index MainActivity posts when this page's tab is shown.
                    if (rxEntity.getPageTab() == 2) {
                        applyTitleStyle();
                    }
                    if (rxEntity.isHasNewMsg() || AppConfig.hasNewMessage) {
                        titleBar.setRightImageResource(R.drawable.message_new);
                    } else {
                        titleBar.setRightImageResource(R.drawable.message);
                    }
                    // Calling equals on the constant keeps an event with a null issue type from
                    // throwing.
                    if ("findCarQuoted".equals(rxEntity.getIssueType())) {
                        loadFindCarList();
                    }
                }));
    }

    private void applyTitleStyle() {
        StatusBarUtils.setStatusBarColor(getActivity(), R.color.colorPrimary);
        titleBar.getFrame().setBackgroundResource(R.color.colorPrimary);
    }

    @OnClick(R.id.toolbar_rightIv)
    private void onMessageClick(View v) {
        EventTracker.trackSimpleEvent(getActivity(), "find_car_message");
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(NoticeActivity.class).start();
    }

    /**
     * A click opens the detail screen with the item's id, converted with intValue, as demandId and
     * with isOwner set to false.
     */
    private void bindItemClick() {
        adapter.setOnItemClickListener((view, list, position) -> {
            EventTracker.trackEvent(getActivity(), "top_find_car_list", list.getCarName());
            com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(FindCarDetailActivity.class)
                    .putExtra("demandId", list.getId().intValue()).putExtra("isOwner", false).start();
        });
    }

    /**
     * Refresh and load-more differ only in the page number presenter.getPage returns when they are
     * called; this class never changes that number.
     */
    @Override
    public void onRefresh() {
        loadFindCarList();
    }

    @Override
    public void onLoadMore() {
        loadFindCarList();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        adapter = new FindCarAdapter(R.layout.adapter_allfind_car, null);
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

    @OnClick(R.id.tvSearch)
    private void onSearchClick(View v) {
        EventTracker.trackSimpleEvent(getActivity(), "find_car_search");
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(FindSearchActivity.class).start();
    }

    /**
     * Sends the stored login token and the query map. On success the raw result is cast to
     * BaseEntity, and the list inside its PageEntity, reached through data.getData().getData(),
     * goes to setListData. The inner onDataLoaded is reached only through onSuccessResult.
     */
    private void loadFindCarList() {
        addSubscription(ObservableRequest.Builder.create(carService.listCarDemands(LoginPrefs.getStoredToken(getSafeContext()), buildQueryParams(presenter.getPage())))
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object data) {
                        onDataLoaded((BaseEntity) data);
                    }

                    public void onDataLoaded(BaseEntity<PageEntity<FindCarList>> data) {
                        FindCarFragment.this.setListData(data.getData().getData());
                    }
                })
                .subscribe());
    }

    /**
     * The page size is fixed at 10 rows. Example: page 3 yields queryParameter empty, page "3" and
     * rows "10", and ParamsUtils.build turns this into the map that is sent.
     */
    private Map<String, String> buildQueryParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("queryParameter", "");
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }
}
