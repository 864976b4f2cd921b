/*
 * Shows the signed-in user's own car sources as a paged list and lets them open, publish, cancel,
 * confirm and delete entries. Each page is fetched with the stored login token and handed to the
 * base list class through setListData. Refresh, load-more and RxBus publish events all reload
 * through loadSources. Cancel and confirm arrive as Handler messages from the adapter, while
 * delete starts from a long press and passes through two dialogs. The field sourceId carries the
 * chosen entry from these triggers into the request methods and the local list update, so it must
 * be set before each request starts.
 */
package com.zenlefen.car.acts.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.ui.ToastHelper;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.MySourceAdapter;
import com.zenlefen.car.acts.filter.BrandsChooseActivity;
import com.zenlefen.car.acts.issue.IssueCarActivity;
import com.zenlefen.car.acts.source.CarDetailActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.MySource;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.analytics.EventTracker;
import com.zenlefen.car.utils.status.CarDemandStatusEnum;
import com.zenlefen.car.utils.status.CarScourceStatusEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.schedulers.Schedulers;

/**
 * <pre>
 *     desc   : 我的车源
 * </pre>
 */
@ContentView(R.layout.activity_my_source)
public class MySourceActivity extends BaseRecyclerActivity {
    /**
     * Created in onCreate from httpHelper; every request method uses it, so none of them may run
     * before onCreate has set it.
     */
    private ApiService apiService;
    /**
     * Assigned in createAdapter; bindAdapterEvents dereferences it, so createAdapter must have run
     * before onCreate reaches bindAdapterEvents.
     */
    private MySourceAdapter sourceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent("我的车源");
        toolbar.setRightImageResource(R.drawable.add_source_icon);
        apiService = httpHelper.create(ApiService.class);
        bindAdapterEvents();
        subscribeIssueEvents();
        loadSources();
    }

    private void subscribeIssueEvents() {
        // Reloads the list only for RxEntity events whose issue type is "issueCarSource", the same
        // tag onIssueClick stores in AppConfig.brandPickOrigin.
        addSubscription(com.raltedor.retrofit2.rxbus.RxBus.getInstance().toObservable(RxEntity.class)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    String issueType = entity.getIssueType();
                    if ("issueCarSource".equals(issueType)) {
                        loadSources();
                    }
                }));
    }

    @OnClick(2131296714)
    private void onIssueClick(View view) {
        // Logs an analytics event first, then starts brand selection as the first step of
        // publishing.
        EventTracker.trackSimpleEvent(this, "issue_car_source");
        // Tags the publish flow with the same "issueCarSource" string that the subscription in
        // subscribeIssueEvents reloads on.
        AppConfig.brandPickOrigin = "issueCarSource";
        com.raltedor.utils.router.ActivityRouter.from(this).to(BrandsChooseActivity.class).start();
    }

    /**
     * Passed to MySourceAdapter in createAdapter. Message what 2 cancels and what 4 confirms the
     * entry whose id is in the bundle under "sourceId"; any other code is ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2:// 取消车源
                    // The id goes into the field before the request because cancelSource and its
                    // callback read it from there, not from the message.
                    sourceId = bundle.getInt("sourceId");
                    cancelSource();
                    break;
                case 4:// 确定车源
                    sourceId = bundle.getInt("sourceId");
                    confirmSource();
                    break;

                default:
                    break;
            }

            // Returning false lets Handler go on to its own handleMessage, which this Handler does
            // not override, so nothing more happens.
            return false;
        }
    });

    private void bindAdapterEvents() {
        // Rows whose status text contains "未通过" go to IssueCarActivity; all others go to
        // CarDetailActivity with isOwner true. Both receive the status text and the id as an int.
        sourceAdapter.setOnItemClickListener((view, source, position) -> {
            String carStatus = source.getStatusString();
            if (carStatus.contains("未通过")) {
                com.raltedor.utils.router.ActivityRouter.from(activity).to(IssueCarActivity.class)
                        .putExtra("carStatus", carStatus)
                        .putExtra("sourceId", source.getId().intValue())
                        .start();
            } else {
                com.raltedor.utils.router.ActivityRouter.from(activity).to(CarDetailActivity.class)
                        .putExtra("carStatus", source.getStatusString())
                        .putExtra("sourceId", source.getId().intValue())
                        .putExtra("isOwner", true)
                        .start();
            }

        });

        // A long press picks the entry for deletion. An id of 0 shows no dialog, and the listener
        // returns true in either case.
        sourceAdapter.setLongItemListener((view, source, position) -> {
            sourceId = source.getId();
            if (sourceId != 0) {
                showDeleteConfirm();
            }
            return true;
        });
    }

    private void loadSources() {
        // Requests page presenter.getPage() with 10 rows, then unwraps the page entity's inner
        // list into setListData. For example, if the presenter reports page 3, the request carries
        // page=3 and rows=10.
        addSubscription(
                ObservableRequest.Builder.create(apiService.listMyCarSources(LoginPrefs.getStoredToken(activity), buildPageParams(presenter.getPage())))
                        .setCallback(new BaseSubscriber() {
                            @Override
                            public void onSuccessResult(Object o) {
                                // The raw cast lets the typed handleResult below receive the
                                // payload. The generic type is not checked at runtime, so a
                                // mismatched payload fails only when its fields are read.
                                handleResult((BaseEntity) o);
                            }

                            public void handleResult(BaseEntity<PageEntity<MySource>> baseEntity) {
                                MySourceActivity.this.setListData(baseEntity.getData().getData());
                            }
                        }).subscribe()
        );
    }

    /**
     * Id of the entry being acted on. The Handler and the long-press listener write it; cancel,
     * confirm, delete, buildDeleteParams and the success callbacks read it. A new selection made
     * before a response arrives therefore changes which row that response updates.
     */
    private int sourceId;

    /**
     * Both values are sent as strings, and the map is passed through ParamsUtils.build before use.
     */
    private Map<String, String> buildPageParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    // 取消车源
    private void cancelSource() {
        addSubscription(
                ObservableRequest.Builder.create(apiService.unshelveSource(LoginPrefs.getStoredToken(activity), sourceId))
                        .setCallback(new BaseSubscriber() {
                            @Override
                            public void onSuccessResult(Object o) {
                                handleResult((BaseEntity) o);
                            }

                            public void handleResult(BaseEntity<String> baseEntity) {
                                ToastHelper.show(activity, baseEntity.getData());
                                // Updates the list in place instead of reloading it. Every row
                                // with the matching id gets the cancelled status code and text,
                                // then the adapter redraws all rows.
                                List<MySource> sources = presenter.getRows().getList();
                                for (int index = 0; index < sources.size(); index++) {
                                    if (sources.get(index).getId() == sourceId) {
                                        sources.get(index).setStatus(CarScourceStatusEnum.CANCELLED.getValue());
                                        sources.get(index).setStatusString(CarDemandStatusEnum.CANCELLED.getDisplayName());
                                    }
                                }
                                presenter.getAdapter().notifyDataSetChanged();
                            }
                        }).subscribe()
        );
    }

    // 删除车源
    private void deleteSource() {
        addSubscription(
                ObservableRequest.Builder.create(apiService.deleteCarSource(LoginPrefs.getStoredToken(activity), buildDeleteParams()))
                        .setCallback(new BaseSubscriber() {
                            @Override
                            public void onSuccessResult(Object o) {
                                handleResult((BaseEntity) o);
                            }

                            public void handleResult(BaseEntity<String> baseEntity) {
                                ToastHelper.show(activity, baseEntity.getData());
                                List<MySource> sources = presenter.getRows().getList();
                                // Removes only the first matching row. The break stops the loop
                                // before it visits indices that shifted after the remove.
                                for (int index = 0; index < sources.size(); index++) {
                                    if (sources.get(index).getId() == sourceId) {
                                        presenter.getRows().getList().remove(index);
                                        break;
                                    }
                                }
                                presenter.getAdapter().notifyDataSetChanged();
                            }
                        }).subscribe()
        );
    }

    // 确定车源
    private void confirmSource() {
        addSubscription(
                ObservableRequest.Builder.create(apiService.shelveSource(LoginPrefs.getStoredToken(activity), sourceId))
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object o) {
                        handleResult((BaseEntity) o);
                    }

                    public void handleResult(BaseEntity<String> baseEntity) {
                        ToastHelper.show(activity, baseEntity.getData());
                        // Same in-place update as in cancelSource, but with the confirmed status
                        // code and text.
                        List<MySource> sources = presenter.getRows().getList();
                        for (int index = 0; index < sources.size(); index++) {
                            if (sources.get(index).getId() == sourceId) {
                                sources.get(index).setStatus(CarScourceStatusEnum.CONFIRMED.getValue());
                                sources.get(index).setStatusString(CarScourceStatusEnum.CONFIRMED.getDisplayName());
                            }
                        }
                        presenter.getAdapter().notifyDataSetChanged();
                    }
                }).subscribe()
        );
    }

    /**
     * Set from the reason dialog just before deleteSource runs; buildDeleteParams leaves it out
     * when it is null or empty.
     */
    private String deleteReason;
    /**
     * Example: sourceId 57 with reason "sold" gives id=57 and deleteReason=sold. With a null or
     * empty reason, only id=57 is sent.
     */
    private Map<String, String> buildDeleteParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(sourceId));
        if (!TextUtils.isEmpty(deleteReason))  params.put("deleteReason", deleteReason);
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    // 显示删除确认对话框， 选择
    private void showDeleteConfirm() {
        // First step of deletion. Only the positive button moves on to the reason dialog; any
        // other choice leaves sourceId set but sends nothing.
        new MaterialDialog.Builder(this)
                .content("确定删除该车源？")
                .positiveText(R.string.mysource_del)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        // 删除车源
                        showDeleteReasonDialog();
                    }
                }).show();
    }

    // 显示删除理由对话框，
    private String otherReason;
    /**
     * Builds the reason dialog, whose choice or typed text is kept in otherReason. On OK the
     * reason is sent only when it is non-empty; otherwise a toast is shown and no request is made.
     */
    private void showDeleteReasonDialog() {
        // Each dialog starts with no reason, so one chosen for an earlier delete is not sent again.
        otherReason = null;
        MaterialDialog dialogReason = new MaterialDialog.Builder(this)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .customView(R.layout.include_delete_input, true)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onPositive((dialog, which) -> {
                    if (TextUtils.isEmpty(otherReason)) {
                        ToastHelper.show(activity, "请选择删除车源原因再确定");
                        return;
                    }
                    // Copied into deleteReason here because buildDeleteParams reads that field,
                    // not otherReason.
                    deleteReason = otherReason;
                    deleteSource();
                }).build();

        dialogReason.getTitleView().setTextSize(16);
        View dialogContent = dialogReason.getCustomView();
        // Without a custom view there are no reason controls to bind, so the dialog is not shown
        // at all.
        if (dialogContent == null) {
            return;
        }

        RadioGroup chooseGroup = dialogContent.findViewById(R.id.chooseRG);
        final EditText other = dialogContent.findViewById(R.id.other);
        RadioButton first = dialogContent.findViewById(R.id.firstChoose);
        RadioButton second = dialogContent.findViewById(R.id.secondChoose);
        RadioButton otherChoose = dialogContent.findViewById(R.id.otherChoose);
        // For the two fixed choices the order of steps matters. Clearing the text field fires the
        // TextWatcher, which sets otherReason to "", and the assignment after it replaces that
        // with the button's label.
        chooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (checkId == first.getId()) {
                    com.raltedor.utils.ui.TextBinder.setText(other, "");
                    other.setEnabled(false);
                    otherReason = first.getText().toString();
                } else if (checkId == second.getId()) {
                    com.raltedor.utils.ui.TextBinder.setText(other, "");
                    other.setEnabled(false);
                    otherReason = second.getText().toString();
                } else {
                    // Any other checked id selects the other button and enables typing;
                    // otherReason becomes the typed text, empty until the user types.
                    otherChoose.setChecked(true);
                    other.setEnabled(true);
                    otherReason = other.getText().toString();
                }
            }
        });

        // Keeps otherReason equal to the field's text. beforeTextChanged stores the old text and
        // afterTextChanged then overwrites it with the new text. For example, typing "x" after
        // "ab" leaves otherReason as "abx".
        other.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                otherReason = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                otherReason = editable.toString();
            }
        });

        dialogReason.show();
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more both go through loadSources. Which page they fetch depends only on
        // what presenter.getPage() reports.
        loadSources();
    }

    @Override
    public void onLoadMore() {
        loadSources();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // The handler is passed so the adapter can post cancel and confirm messages. The data
        // starts as null until the first page is loaded.
        sourceAdapter = new MySourceAdapter(R.layout.adapter_my_source, null, handler);
        return sourceAdapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // Returning null adds no decoration between rows.
        return null;
    }

    @Override
    public boolean isPagingEnabled() {
        // Returning true turns on paging in the base list class.
        return true;
    }

    @Override
    public int getEmptyLayoutId() {
        // Layout shown when the list has no rows.
        return R.layout.empty_my_car_source;
    }
}
