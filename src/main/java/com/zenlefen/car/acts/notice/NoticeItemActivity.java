/*
 * Lists the push messages of one notice column, named by the "title" extra, and routes a tapped
 * message to the screen for its own column. The column name is read once in onCreate and used as
 * the toolbar title and as the pushColumn request filter. Each load sends the stored token, the
 * presenter's current page, a fixed 10 rows and that column. The first load runs from onCreate,
 * and refresh repeats it; load-more is not overridden here.
 */
package com.zenlefen.car.acts.notice;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.NoticeInfoAdapter;
import com.zenlefen.car.acts.find.FindCarDetailActivity;
import com.zenlefen.car.acts.home.MainActivity;
import com.zenlefen.car.acts.source.CarDetailActivity;
import com.zenlefen.car.acts.webview.WebViewActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.NoticeInfo;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_notice)
public class NoticeItemActivity extends BaseRecyclerActivity {

    private ApiService apiService;
    private NoticeInfoAdapter adapter;

    private String pushColumnName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null if the activity was started without the extra, and a null value would then
        // reach the toolbar and the request params.
        pushColumnName = getIntent().getStringExtra("title");
        toolbar.setTitleContent(pushColumnName);
        apiService = httpHelper.create(ApiService.class);
        bindItemClick();
        loadNotices();
    }

    private void bindItemClick() {
        adapter.setOnItemClickListener((view, info, position) -> {
            // The switch uses each message's own column name, not pushColumnName. 系统消息 and any
            // unmatched name do nothing, and a null name throws.
            switch (info.getPushColumnName()) {
                case "活动专栏":
                    // Opens the message's link in WebViewActivity, with noDialog and a fixed topic
                    // passed as extras.
                    com.raltedor.utils.router.ActivityRouter.from(activity).to(WebViewActivity.class)
                            .putExtra("url", info.getAfterOpenUrl())
                            .putExtra("noDialog", true)
                            .putExtra("topic", "活动详情").start();
                    break;
                case "系统消息":
                    break;
                case "车源专栏":
                    // intValue unboxes the Integer id, so a message without a car source id throws
                    // here. The same holds for getCarDemandId in the next case.
                    com.raltedor.utils.router.ActivityRouter.from(activity).to(CarDetailActivity.class)
                            .putExtra("sourceId", info.getCarSourceId().intValue())
                            .putExtra("isOwner", true).start();
                    break;
                case "寻车专栏":
                    com.raltedor.utils.router.ActivityRouter.from(activity).to(FindCarDetailActivity.class)
                            .putExtra("demandId", info.getCarDemandId().intValue())
                            .putExtra("isOwner", true).start();
                    break;
                case "垫资专栏":
                    // The shared AppConfig flag is set before the start call, so it is already
                    // true when MainActivity is created.
                    AppConfig.openMoneyTab = true;
                    com.raltedor.utils.router.ActivityRouter.from(activity).to(MainActivity.class).start();
                    break;
            }
        });
    }

    private void loadNotices() {
        addSubscription(ObservableRequest.Builder.create(apiService.listPushLogs(
                LoginPrefs.getStoredToken(activity),
                buildPageParams(presenter.getPage())))
                .setCallback(new BaseSubscriber<BaseEntity<PageEntity<NoticeInfo>>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<PageEntity<NoticeInfo>> entity) {
                        // The inner list of the page wrapper goes to the base list, and
                        // setListData decides how it combines with earlier pages.
                        setListData(entity.getData().getData());
                    }
                }).subscribe());
    }

    private Map<String, String> buildPageParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // The page size is fixed at 10 rows, and the page number comes from the base presenter.
        params.put("rows", String.valueOf(10));
        params.put("pushColumn", pushColumnName);
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    public void onRefresh() {
        loadNotices();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        adapter = new NoticeInfoAdapter(R.layout.adapter_notice_item, null);
        return adapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // No item decoration is added between rows.
        return null;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.empty_message;
    }

}
