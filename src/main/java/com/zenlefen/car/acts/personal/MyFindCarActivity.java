/*
 * Manages the user's own car-wanted posts. It pages through them, opens a post's detail as its
 * owner, and lets the owner publish, withdraw or delete a post. The adapter is built with this
 * activity's Handler, and messages on that Handler set the post id and run cancel or publish. A
 * long press runs delete through two dialogs, first a confirm and then a reason. All three actions
 * send selectedDemandId, and on success they show the server's text as a toast and change the
 * loaded rows in place instead of reloading. The toolbar icon starts brand choice, and an RxBus
 * event with the matching issue type reloads the list.
 */
package com.zenlefen.car.acts.personal;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.ui.ToastHelper;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.FindCarManageAdapter;
import com.zenlefen.car.acts.filter.BrandsChooseActivity;
import com.zenlefen.car.acts.find.FindCarDetailActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.FindCarList;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.analytics.EventTracker;
import com.zenlefen.car.utils.status.CarDemandStatusEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.schedulers.Schedulers;

@ContentView(R.layout.activity_myfind_car)
public class MyFindCarActivity extends BaseRecyclerActivity {

    private ApiService apiService;
    private FindCarManageAdapter adapter;

    /**
     * Id of the post that the next publish, cancel or delete acts on. It is set by the long press
     * or by a Handler message, and it is read both when the request is built and again when the
     * reply arrives.
     */
    private int selectedDemandId;
    /**
     * The reason actually sent with delete. It is copied from deleteReasonText only when the
     * reason dialog is confirmed with a non-empty value.
     */
    private String deleteReason;
    /**
     * The live choice inside the reason dialog, updated by the radio group and by the text field.
     */
    private String deleteReasonText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent("我的寻车");
        toolbar.setRightImageResource(R.drawable.add_find_icon);
        apiService = httpHelper.create(ApiService.class);
        bindAdapterEvents();
        subscribeIssueEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again on every resume, in addition to the reload triggered by the
        // bus event.
        loadFindCars();
    }

    private void subscribeIssueEvents() {
        addSubscription(com.raltedor.retrofit2.rxbus.RxBus.getInstance().toObservable(RxEntity.class)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(rxEntity -> {
                    // Matches the literal stored in AppConfig.brandPickOrigin by onIssueClick.
                    // Other issue types are ignored.
                    if ("issueFindCar".equals(rxEntity.getIssueType())) {
                        loadFindCars();
                    }
                }));
    }

    @OnClick(R.id.toolbar_rightIv)
    private void onIssueClick(View view) {
        EventTracker.trackSimpleEvent(this, "issue_find_car");
        // Records where brand choice was started from, as the same literal that
        // subscribeIssueEvents matches.
        AppConfig.brandPickOrigin = "issueFindCar";
        com.raltedor.utils.router.ActivityRouter.from(this).to(BrandsChooseActivity.class).start();
    }

    // 绑定adapter事件
    private void bindAdapterEvents() {
        // 详情
        adapter.setOnItemClickListener((view, entity, position) ->
                com.raltedor.utils.router.ActivityRouter.from(activity).to(FindCarDetailActivity.class)
                        .putExtra("demandId", entity.getId().intValue())
                        .putExtra("isOwner", true).start());
        //长按删除
        adapter.setLongItemListener((view, findCarList, position) -> {
            // getId is unboxed to int here.
            selectedDemandId = findCarList.getId();
            // An id of 0 counts as no post, and no dialog opens.
            if (selectedDemandId != 0) {
                showDeleteConfirm();
            }
            // Returns true whether or not a dialog opened.
            return true;
        });
    }

    private void loadFindCars() {
        addSubscription(ObservableRequest.Builder.create(apiService.listMyCarDemands(
                LoginPrefs.getStoredToken(activity),
                buildPageParams(presenter.getPage())))
                .setCallback(new BaseSubscriber<BaseEntity<PageEntity<FindCarList>>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<PageEntity<FindCarList>> entity) {
                        // The inner list of the page wrapper goes to the base list.
                        setListData(entity.getData().getData());
                    }
                }).subscribe());
    }

    private Map<String, String> buildPageParams(int page) {
        Map<String, String> params = new HashMap<>();
        // The page number comes from the base presenter, and rows are fixed at 10.
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    // 发布出去
    private void submitDemand() {
        // Publishes the post in selectedDemandId. On success, every loaded row with that id gets
        // the SUMMITED status value and display name, then the adapter redraws, so no reload is
        // needed.
        addSubscription(ObservableRequest.Builder.create(apiService.putawayCarDemand(
                LoginPrefs.getStoredToken(activity), selectedDemandId))
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<String> entity) {
                        ToastHelper.show(activity, entity.getData());
                        // This is a raw List from the presenter, and every item is cast to
                        // FindCarList, so all rows must be of that type.
                        List list = presenter.getRows().getList();
                        for (int i = 0; i < list.size(); i++) {
                            if (((FindCarList) list.get(i)).getId().intValue() == selectedDemandId) {
                                ((FindCarList) list.get(i)).setStatus(CarDemandStatusEnum.SUMMITED.getValue());
                                ((FindCarList) list.get(i)).setStatusString(CarDemandStatusEnum.SUMMITED.getDisplayName());
                            }
                        }
                        // A full redraw is used because the changed position is not tracked.
                        presenter.getAdapter().notifyDataSetChanged();
                    }
                }).subscribe());
    }

    // 撤回寻车
    private void cancelDemand() {
        // Works like submitDemand, except that rows with the matching id get the CANCELLED status.
        addSubscription(ObservableRequest.Builder.create(apiService.cancelCarDemand(
                LoginPrefs.getStoredToken(activity), selectedDemandId))
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<String> entity) {
                        ToastHelper.show(activity, entity.getData());
                        List list = presenter.getRows().getList();
                        for (int i = 0; i < list.size(); i++) {
                            if (((FindCarList) list.get(i)).getId().intValue() == selectedDemandId) {
                                ((FindCarList) list.get(i)).setStatus(CarDemandStatusEnum.CANCELLED.getValue());
                                ((FindCarList) list.get(i)).setStatusString(CarDemandStatusEnum.CANCELLED.getDisplayName());
                            }
                        }
                        presenter.getAdapter().notifyDataSetChanged();
                    }
                }).subscribe());
    }

    /**
     * Deletes using the id and optional reason from buildDeleteParams. On success, the first
     * loaded row whose id matches is removed.
     */
    private void deleteDemand() {
        addSubscription(ObservableRequest.Builder.create(apiService.deleteCarDemand(
                LoginPrefs.getStoredToken(activity), buildDeleteParams()))
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<String> entity) {
                        ToastHelper.show(activity, entity.getData());
                        List list = presenter.getRows().getList();
                        for (int i = 0; i < list.size(); i++) {
                            if (((FindCarList) list.get(i)).getId().intValue() == selectedDemandId) {
                                // The loop breaks right after the removal, so the shifted indices
                                // are never visited.
                                presenter.getRows().getList().remove(i);
                                break;
                            }
                        }
                        presenter.getAdapter().notifyDataSetChanged();
                    }
                }).subscribe());
    }

    private Map<String, String> buildDeleteParams() {
        Map<String, String> params = new HashMap<>();
        // The id is taken from selectedDemandId at the moment the request is built.
        params.put("id", String.valueOf(selectedDemandId));
        // deleteReason is left out when null or empty. On the dialog path it is always set just
        // before deleteDemand runs.
        if (!TextUtils.isEmpty(deleteReason)) {
            params.put("deleteReason", deleteReason);
        }
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    private void showDeleteConfirm() {
        // First step of delete, a confirm dialog. Only the positive button leads on to the reason
        // dialog, and any other button ends the flow.
        new MaterialDialog.Builder(this)
                .content("确定删除该寻车？")
                .positiveText(R.string.mysource_del)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        showDeleteReasonDialog();
                    }
                }).show();
    }

    private void showDeleteReasonDialog() {
        // Each dialog starts with no reason, so one chosen for an earlier delete is not sent again.
        deleteReasonText = null;
        // The dialog is built but not shown yet, so its custom view can be wired up before show.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .customView(R.layout.include_delete_input, true)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onPositive((dialog1, which) -> {
                    // With no reason the dialog only shows a toast; deleteReason stays as it was
                    // and no request is sent.
                    if (TextUtils.isEmpty(deleteReasonText)) {
                        ToastHelper.show(activity, "请选择删除寻车原因再确定");
                    } else {
                        deleteReason = deleteReasonText;
                        deleteDemand();
                    }
                }).build();
        View view = dialog.getCustomView();
        // If the custom view is missing, the method returns before show and no dialog appears.
        if (view == null) {
            return;
        }
        final RadioGroup chooseRG = view.findViewById(R.id.chooseRG);
        final TextView dialogSubTitle = view.findViewById(R.id.dialogSubTitle);
        final EditText otherText = view.findViewById(R.id.other);
        final RadioButton firstChoose = view.findViewById(R.id.firstChoose);
        // The layout's subtitle and first-choice text are overwritten here, while the second
        // choice keeps its text from the layout.
        dialogSubTitle.setText("删除寻车原因：");
        firstChoose.setText("此车已成交");
        final RadioButton secondChoose = view.findViewById(R.id.secondChoose);
        final RadioButton otherChoose = view.findViewById(R.id.otherChoose);
        // The first two choices clear and disable the free-text field. Any other id enables the
        // field and takes its text, empty until the user types.
        chooseRG.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == firstChoose.getId()) {
                com.raltedor.utils.ui.TextBinder.setText(otherText, "");
                otherText.setEnabled(false);
                deleteReasonText = firstChoose.getText().toString();
            } else if (checkedId == secondChoose.getId()) {
                com.raltedor.utils.ui.TextBinder.setText(otherText, "");
                otherText.setEnabled(false);
                deleteReasonText = secondChoose.getText().toString();
            } else {
                otherChoose.setChecked(true);
                otherText.setEnabled(true);
                deleteReasonText = otherText.getText().toString();
            }
        });
        otherText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Both this hook and afterTextChanged store the field's text. afterTextChanged
                // runs last for each edit, so deleteReasonText ends up as the field's new text.
                deleteReasonText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deleteReasonText = s.toString();
            }
        });
        dialog.show();
    }

    /**
     * Receives the messages posted to the Handler that createAdapter passes to
     * FindCarManageAdapter. Each message carries the post id under the "demandId" bundle key.
     */
    private Handler handler = new Handler(msg -> {
        Bundle bundle = msg.getData();
        switch (msg.what) {
            // what 1 runs cancel and what 3 runs publish, and any other value is ignored.
            case 1:
                selectedDemandId = bundle.getInt("demandId");
                cancelDemand();
                break;
            case 3:
                selectedDemandId = bundle.getInt("demandId");
                submitDemand();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    });

    @Override
    public void onRefresh() {
        loadFindCars();
    }

    @Override
    public void onLoadMore() {
        loadFindCars();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // The Handler is passed in so the adapter can post actions back. The field is set here for
        // bindAdapterEvents, which runs later in onCreate.
        adapter = new FindCarManageAdapter(R.layout.adapter_myfind_car, null, handler);
        return adapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.empty_my_find_car;
    }

}
