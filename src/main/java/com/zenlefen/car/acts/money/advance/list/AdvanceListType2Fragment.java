/*
 * Lists advance orders of type "2" in pages of 10 rows, with the same open and delete behaviour as
 * the type-1 tab. onResume resets the presenter's page and calls loadList, and refresh and
 * load-more call it too, each reading the current page number. A tap stores the row id in
 * selectedId and opens AdvanceDetailActivity for it. A long press on a non-zero id shows a
 * confirmation dialog; its positive button sends the delete request, and success removes the first
 * matching row and redraws the list.
 */
package com.zenlefen.car.acts.money.advance.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.ui.ToastHelper;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.advance.AdvanceDetailActivity;
import com.zenlefen.car.adapter.AdvanceMoneyAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerFragment;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.AdvanceMoney;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.fragment_tab_list)
public class AdvanceListType2Fragment extends BaseRecyclerFragment {

    private ApiService api;
    /**
     * Assigned in createAdapter and used by bindItemClicks, so the base class must create the
     * adapter before onActivityCreated binds the clicks.
     */
    private AdvanceMoneyAdapter adapter;

    /**
     * Id of the last tapped or long-pressed row. The dialog and the delete request read this
     * field.
     */
    private int selectedId;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        api = httpHelper.create(ApiService.class);
        bindItemClicks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting first makes each return to this tab reload from the start of paging.
        presenter.resetPage();
        loadList();
    }

    private void bindItemClicks() {
        // Opens the detail screen with the order id and the row's status text as extras.
        adapter.setOnItemClickListener((view, item, position) -> {
            selectedId = item.getId();
            com.raltedor.utils.router.ActivityRouter.from(getSafeContext())
                    .to(AdvanceDetailActivity.class)
                    .putExtra("orderId", selectedId)
                    .putExtra("status", item.getStatusString())
                    .start();
        });

        adapter.setLongItemListener((view, item, position) -> {
            selectedId = item.getId();
            // Rows whose id is 0 get no dialog. The listener returns true in both cases, consuming
            // the long press.
            if (selectedId != 0) confirmDelete();
            return true;
        });
    }

    private void loadList() {
        // Sends the stored token and the current page's parameters, and hands the returned rows to
        // setListData.
        addSubscription(ObservableRequest.Builder.create(api.listCarOrders(LoginPrefs.getStoredToken(getSafeContext()), buildParams(presenter.getPage())))
                .setCallback(new BaseSubscriber<BaseEntity<PageEntity<AdvanceMoney>>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<PageEntity<AdvanceMoney>> result) {
                        AdvanceListType2Fragment.this.setListData(result.getData().getData());
                    }
                })
                .subscribe());
    }

    /**
     * For example, page 1 gives type=2, page=1 and rows=10 before ParamsUtils.build. The "2" is
     * what separates this tab's orders from the type-1 tab.
     */
    private Map<String, String> buildParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    private void confirmDelete() {
        new MaterialDialog.Builder(getSafeContext())
                .content("确定删除该垫资订单？")
                .positiveText(R.string.mysource_del)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    // Both buttons reach this callback; only the positive one deletes, and cancel
                    // just closes the dialog.
                    if (which == DialogAction.POSITIVE) deleteAdvance();
                })
                .show();
    }

    private void deleteAdvance() {
        // A tap on another row before the answer changes selectedId; the row removed is this one.
        int deletedId = selectedId;
        // selectedId still equals deletedId here; deletedId is what the success handler matches
        // rows against.
        addSubscription(ObservableRequest.Builder.create(api.deleteDealerOrder(LoginPrefs.getStoredToken(getSafeContext()), selectedId))
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<String> result) {
                        // Shows whatever text the server returns as data.
                        ToastHelper.show(getSafeContext(), result.getData());
                        List<AdvanceMoney> moneyList = presenter.getRows().getList();
                        // Scans for the first row with deletedId and stops there. When the row is
                        // already gone the list stays as it is, and the redraw below still runs.
                        for (int i = 0; i < moneyList.size(); i++) {
                            if (moneyList.get(i).getId() == deletedId) {
                                presenter.getRows().getList().remove(i);
                                break;
                            }
                        }
                        presenter.getAdapter().notifyDataSetChanged();
                    }
                })
                .subscribe());
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more share loadList, so the page fetched depends on the presenter's
        // state when each is called.
        loadList();
    }

    @Override
    public void onLoadMore() {
        loadList();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // The adapter starts empty; loadList's success handler supplies the rows.
        adapter = new AdvanceMoneyAdapter(R.layout.adapter_advance_item,null);
        return adapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // No item decoration is added between rows.
        return null;
    }

    @Override
    public boolean isPagingEnabled() {
        // Turns on load-more, which calls onLoadMore above.
        return true;
    }
}
