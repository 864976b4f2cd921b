/*
 * Lists logistics records with status "2" one page of ten rows at a time, reloading on resume, on
 * refresh and on load-more. createAdapter assigns the adapter that onActivityCreated later binds
 * clicks to, so it must run first. Each request carries the stored login token and the map from
 * buildParams, and on success the page's inner item list goes to setListData. A row tap opens
 * LogisticsDetailActivity with the row's id and status.
 */
package com.zenlefen.car.acts.money.logistics.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.raltedor.adapter.recycler.BaseRecyclerAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.retrofit2.util.ParamsUtils;
import com.raltedor.utils.router.ActivityRouter;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.logistics.LogisticsDetailActivity;
import com.zenlefen.car.adapter.LogisticsAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerFragment;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.LogisticsBase;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.fragment_tab_list)
public class LogisticsStatusTwoFragment extends BaseRecyclerFragment {

  /**
   * Set in onActivityCreated, which precedes onResume, so it exists before the first load.
   */
  private ApiService api;
  private LogisticsAdapter adapter;

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    api = this.httpHelper.create(ApiService.class);
    this.bindItemClick();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refetching on each resume brings the list up to date after returning from the detail screen.
    this.loadLogistics();
  }

  private void bindItemClick() {
    // id and status are unboxed, so any clicked item needs both to be non-null.
    adapter.setOnItemClickListener((view, item, position) -> ActivityRouter.from(getSafeContext())
      .to(LogisticsDetailActivity.class).putExtra("logisticsId", item.getId().intValue())
      .putExtra("status", item.getStatus().intValue())
      .start());
  }

  /**
   * 加载当前页面的数据
   */
  private void loadLogistics() {
    // Uses whatever page the presenter reports at call time; refresh and load-more share this
    // path.
    this.addSubscription(ObservableRequest.Builder.create(
      api.listLogistics(LoginPrefs.getStoredToken(getSafeContext()), buildParams( this.presenter.getPage())))
      .setCallback(new BaseSubscriber<BaseEntity<PageEntity<LogisticsBase>>>() {
        @Override
        public void onSuccessResult(BaseEntity<PageEntity<LogisticsBase>> response) {
          LogisticsStatusTwoFragment.this.setListData(response.getData().getData());
        }
      }).subscribe());
  }

  /**
   * Page 1 gives status=2, page=1 and rows=10 before ParamsUtils.build handles the map.
   */
  private Map<String, String> buildParams(int page) {
      Map<String, String> params = new HashMap<>();
      params.put("status", "2");
      params.put("page", String.valueOf(page));
      params.put("rows", String.valueOf(10));

      return ParamsUtils.build(params);
  }

  @Override
  public void onRefresh() {
    this.loadLogistics();
  }

  @Override
  public void onLoadMore() {
    this.loadLogistics();
  }

  @Override
  public BaseRecyclerAdapter createAdapter() {
    this.adapter = new LogisticsAdapter(R.layout.adapter_logistics_item, null);
    return this.adapter;
  }

  @Override
  public RecyclerView.ItemDecoration createItemDecoration() {
    return null;
  }

  @Override
  public boolean isPagingEnabled() {
    return true;
  }
}
