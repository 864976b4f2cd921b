/*
 * Second step of the chooser. It loads the series list for the "brandId" extra sent by
 * BrandsChooseActivity and shows it through SeriesAdapter. It pushes itself onto
 * ActivityStackManager so that CarModelActivity can close it once a model is chosen. Refresh and
 * load-more both request the full list again.
 */
package com.zenlefen.car.acts.filter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.raltedor.adapter.recycler.RecyclerAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.SeriesAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.SeriesInfo;
import com.zenlefen.car.utils.ActivityStackManager;
import com.zenlefen.car.utils.LoginPrefs;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * ClassName: SeriesChooseActivity
 * Description: 车系选择
 */

@ContentView(R.layout.activity_series_choose)
public class SeriesChooseActivity extends BaseRecyclerActivity{
    private ApiService apiService;
	private String brandId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.choose_series);
        // Must exist before loadSeries runs in the next lines.
        apiService = httpHelper.create(ApiService.class);
        // Read as a String. BrandsChooseActivity puts entity.getId() under this key.
        brandId = getIntent().getStringExtra("brandId");
        loadSeries();

		ActivityStackManager.getInstance().push(new WeakReference<Activity>(this));
	}
    private void loadSeries() {
	    addSubscription(ObservableRequest.Builder
                .create(apiService.getSeriesList(LoginPrefs.getStoredToken(activity),brandId))
                .setCallback(new BaseSubscriber<BaseEntity<List<SeriesInfo>>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<List<SeriesInfo>> model) {
                        // Each load replaces the list with the full response.
                        setListData(model.getData());
                    }
                })
                .subscribe());
    }
    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public void onRefresh() {
        loadSeries();
    }

    @Override
    public void onLoadMore() {
        loadSeries();
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public RecyclerAdapter createAdapter() {
        // The adapter is not kept in a field; this class only returns it.
        return new SeriesAdapter(R.layout.adapter_brand, null);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this screen's entry from the stack manager. CarModelActivity uses the same call
		// to close it.
		ActivityStackManager.getInstance().finishActivity(SeriesChooseActivity.class);
	}

}
