/*
 * Runs the home tab: on creation it builds the API client, tints the status bar, wires click
 * handlers on the banner and the horizontal hot-car list, listens on the event bus, and sends one
 * zipped request whose three results fill the banner, the hot-activity image and the list. Each
 * result has its own callback, so each view is filled by its own result. Every resume re-fetches
 * the unread notice count, stores it in the shared AppConfig.hasNewMessage flag and posts an
 * RxEntity that the other tabs use to redraw their message icons. Banner autoplay runs only
 * between onResume and onPause.
 */
package com.zenlefen.car.acts.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.home.MainActivity;
import com.zenlefen.car.acts.notice.NoticeActivity;
import com.zenlefen.car.acts.search.SourceSearchActivity;
import com.zenlefen.car.acts.webview.WebViewActivity;
import com.zenlefen.car.adapter.HomeAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerFragment;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.HomeEntity;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.StatusBarUtils;
import com.zenlefen.car.utils.analytics.EventTracker;
import com.zenlefen.car.views.banner.XBanner;

/**
 * 首页
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseRecyclerFragment
        implements XBanner.BannerAdapter<HomeEntity> {

    /**
     * Message icon, switched between the message and message_new drawables by checkMessageStatus;
     * tapping it opens the notice list.
     */
    @InjectView(R.id.newMsg)
    private ImageView newMsgImage;

    /**
     * This fragment is the banner's adapter (see loadBanner), and its pages come from the first
     * result of loadHomeData.
     */
    @InjectView(R.id.bannerImage)
    private XBanner<HomeEntity> bannerView;

    @InjectView(R.id.hotActivityImg)
    private ImageView hotActivityImage;

    /**
     * Null until onActivityCreated, so loadHomeData and checkMessageStatus depend on that method
     * having run first.
     */
    private ApiService carApi;

    /**
     * Assigned only in createAdapter; setupHotAdapter calls a method on it, so createAdapter must
     * have run before it.
     */
    private HomeAdapter hotAdapter;

    /**
     * First entry of the activity list, or null until a non-empty list arrives; while it is null,
     * onHotActivityClick does nothing.
     */
    private HomeEntity hotActivityEntity;

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // The hot-car list scrolls sideways, not as a vertical feed.
        return createLinearLayoutManager();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before loadHomeData, which uses carApi to build all three requests.
        carApi = httpHelper.create(ApiService.class);

        StatusBarUtils.setStatusBarColor(getActivity(), R.color.home_top);
        // Turning off nested scrolling keeps the list out of the parent's nested-scroll handling,
        // and it is not made focusable so it does not take focus when shown.
        recyclerView.setNestedScrollingEnabled(false);
        // The item count changes whenever new data arrives, so the list's size is not fixed.
        recyclerView.setHasFixedSize(false);
        recyclerView.setFocusable(false);
        // The listeners are attached before loadHomeData, so they are in place before any data can
        // show up.
        setupBanner();
        setupHotAdapter();
        subscribeRxEvents();
        loadHomeData();
    }

    private void setupHotAdapter() {
        hotAdapter.setOnItemClickListener((view, item, position) -> {
            // Only the first card logs home_left_car; any other position, for example 1 or 3, logs
            // home_right_car.
            if (position == 0) {
                EventTracker.trackSimpleEvent(getActivity(), "home_left_car");
            } else {
                EventTracker.trackSimpleEvent(getActivity(), "home_right_car");
            }
            // Opens the web view on the item's link, with its theme as the title and noDialog set
            // to true.
            com.raltedor.utils.router.ActivityRouter.from(getActivity())
                    .to(WebViewActivity.class)
                    .putExtra("url", item.getLinkUrl())
                    .putExtra("noDialog", true)
                    .putExtra("topic", item.getActivityTheme()).start();
        });
    }

    private void loadHomeData() {
        // The token here is read straight from prefs under the library's token key, while
        // checkMessageStatus gets its token from LoginPrefs.getStoredToken.
        String oauthToken = com.raltedor.utils.prefs.PrefsUtils.getString(getSafeContext(), com.raltedor.utils.AppConfig.TOKEN_KEY);

        // 同时请求轮播图、热门活动和热门车辆
        addSubscription(com.raltedor.retrofit2.adapter.zip2.ZipRequest3.Builder.create(carApi.getCarouselList(oauthToken, 10),
                carApi.getActivityList(oauthToken, 1), carApi.getHotCarList(oauthToken, 10))
                .setNextAction1(result -> {
                    // The first result (the carousel list) replaces the banner pages.
                    bannerView.setData(result.getData());
                })
                .setNextAction2(result -> {
                    // Null and empty lists are both skipped, so the old hot-activity image and
                    // entity stay; only element 0 is used.
                    if (result.getData() != null && result.getData().size() != 0) {
                        hotActivityEntity = result.getData().get(0);
                        // The nodata drawable is shown while the image loads and also if it fails.
                        com.raltedor.image.ImageLoader.getInstance()
                                .load(hotActivityEntity.getImagUrl())
                                .into(hotActivityImage)
                                .placeholder(R.drawable.nodata)
                                .error(R.drawable.nodata)
                                .show();
                    }
                })
                .setNextAction3(result -> {
                    // The third result (hot cars) goes to the base class's setListData.
                    setListData(result.getData());
                })
                .subscribe());
    }

    private void setupBanner() {
        bannerView.setmAdapter(this);
        // The item is looked up in the banner's own data by position and cast back to HomeEntity.
        bannerView.setOnItemClickListener((banner, position) -> {
            EventTracker.trackSimpleEvent(getActivity(), "home_banner");
            HomeEntity carouselModel = (HomeEntity) banner.getDatas().get(position);
            com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(WebViewActivity.class)
                    .putExtra("url", carouselModel.getLinkUrl())
                    .putExtra("noDialog", true)
                    .putExtra("topic", carouselModel.getActivityTheme()).start();
        });
    }

    private void subscribeRxEvents() {
        // Events are delivered on the main thread because the handler changes the status bar. Tab
        // 0 brings back the home_top colour, which the source and money tabs replace with
        // colorPrimary.
        addSubscription(com.raltedor.retrofit2.rxbus.RxBus.getInstance().toObservable(RxEntity.class).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(rxEntity -> {
            if (rxEntity.getPageTab() == 0) {
                StatusBarUtils.setStatusBarColor(getActivity(), R.color.home_top);
            }
        }));
    }

    private void checkMessageStatus() {
        addSubscription(com.raltedor.retrofit2.adapter.ObservableRequest.Builder.create(carApi.getNoticeCount(LoginPrefs.getStoredToken(getSafeContext())))
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<String> stringBaseEntity) {
                        // Any data other than the exact string "0" counts as unread, null
                        // included: "5" and null both switch to message_new.
                        if (!"0".equals(stringBaseEntity.getData())) {
                            // The other tabs read this shared flag when they are created and again
                            // in their bus handlers.
                            AppConfig.hasNewMessage = true;
                            newMsgImage.setImageResource(R.drawable.message_new);
                            // The flag is set before posting, so the other tabs see the same value
                            // in the flag and in the event.
                            com.raltedor.retrofit2.rxbus.RxBus.getInstance().post(new RxEntity(true));
                        } else {
                            AppConfig.hasNewMessage = false;
                            newMsgImage.setImageResource(R.drawable.message);
                            com.raltedor.retrofit2.rxbus.RxBus.getInstance().post(new RxEntity(false));
                        }
                    }
                }).subscribe());
    }

    @OnClick(R.id.find)
    private void onSearchClick(View view) {
        EventTracker.trackSimpleEvent(getActivity(), "home_search");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(SourceSearchActivity.class)
                .start();
    }

    @OnClick(R.id.newMsg)
    private void onMessageClick(View view) {
        EventTracker.trackSimpleEvent(getActivity(), "home_message");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(NoticeActivity.class)
                .start();
    }

    @OnClick(R.id.carSources)
    private void onCarSourcesClick(View view) {
        EventTracker.trackSimpleEvent(getActivity(), "home_car_sources");
        // The three buttons that start MainActivity differ only in which AppConfig flag they set
        // before the start call.
        AppConfig.openSourceTab = true;
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(MainActivity.class)
                .start();
    }

    @OnClick(R.id.findCar)
    private void onFindCarClick(View view) {
        EventTracker.trackSimpleEvent(getActivity(), "home_find_car");
        AppConfig.openFindCarTab = true;
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(MainActivity.class)
                .start();
    }

    @OnClick(R.id.saleCar)
    private void onSaleCarClick(View view) {
        EventTracker.trackSimpleEvent(getActivity(), "home_sale_car");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(WebViewActivity.class)
                .putExtra("url", getString(R.string.help_sale))
                .putExtra("noDialog", true)
                .putExtra("topic", "帮您卖车").start();
    }

    @OnClick(R.id.hotActivity)
    private void onAdvanceClick(View view) {
        EventTracker.trackSimpleEvent(getActivity(), "home_advance");
        AppConfig.openMoneyTab = true;
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(MainActivity.class)
                .start();
    }

    @OnClick(R.id.hotActivityImg)
    private void onHotActivityClick(View view) {
        // Taps are ignored until loadHomeData has stored a hot activity.
        if (hotActivityEntity != null) {
            EventTracker.trackSimpleEvent(getActivity(), "home_hot_activity");
            com.raltedor.utils.router.ActivityRouter.from(getActivity())
                    .to(WebViewActivity.class)
                    .putExtra("url", hotActivityEntity.getLinkUrl())
                    .putExtra("noDialog", true)
                    .putExtra("topic", hotActivityEntity.getActivityTheme()).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the icon updates when the user comes back from another screen.
        checkMessageStatus();
        bannerView.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the autoplay started in onResume.
        bannerView.stopAutoPlay();
    }

    @Override
    public void loadBanner(XBanner banner, View view, int position, HomeEntity model) {
        // Called once for each banner page; the page view is cast to ImageView.
        com.raltedor.image.ImageLoader.getInstance()
                .load(model.getImagUrl())
                .into((ImageView) view)
                .placeholder(R.drawable.nodata)
                .error(R.drawable.nodata)
                .show();
    }

    public LinearLayoutManager createLinearLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return linearLayoutManager;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh sends all three zipped requests again.
        loadHomeData();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // Starts with no data; loadHomeData fills it through setListData.
        hotAdapter = new HomeAdapter(R.layout.adapter_hot, null);
        return hotAdapter;
    }

}
