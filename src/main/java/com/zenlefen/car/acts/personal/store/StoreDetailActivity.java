/*
 * Read-only detail of one outbound stock application. The orderId comes from the intent and is
 * loaded in onCreate and again on each swipe refresh. The response is written into the text views
 * by showDetail.
 */
package com.zenlefen.car.acts.personal.store;

import android.os.Bundle;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseSwipeActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.StoreDetailEntity;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.LoginPrefs;

/**
 * 客户出库申请详情
 */
@ContentView(R.layout.activity_store_detail)
public class StoreDetailActivity extends BaseSwipeActivity {

    @InjectView(R.id.store_order)
    private TextView orderNumberView;

    @InjectView(R.id.store_date)
    private TextView dateView;

    @InjectView(R.id.store_status)
    private TextView statusView;

    @InjectView(R.id.store_dealer)
    private TextView dealerView;

    @InjectView(R.id.store_car)
    private TextView carView;

    @InjectView(R.id.store_vin)
    private TextView vinView;

    @InjectView(R.id.store_color)
    private TextView colorView;

    @InjectView(R.id.store_params)
    private TextView configView;

    @InjectView(R.id.store_remark)
    private TextView remarkView;

    private ApiService storeService;

    /**
     * A missing extra gives 0, and the detail request is still sent with that value.
     */
    private int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent("出库申请详情");
        storeService = httpHelper.create(ApiService.class);
        orderId = getIntent().getIntExtra("orderId", 0);
        loadDetail();
    }

    @Override
    public void onRefresh() {
        // A swipe refresh reloads the same orderId; nothing on screen is cleared before the new
        // response arrives.
        loadDetail();
    }

    private void loadDetail() {
        addSubscription(ObservableRequest.Builder.create(storeService.getStoreDetail(
                LoginPrefs.getStoredToken(activity), orderId)
        ).setCallback(new BaseSubscriber<BaseEntity<StoreDetailEntity>>() {
            @Override
            public void onSuccessResult(BaseEntity<StoreDetailEntity> entity) {
                // A response without data reaches showDetail as null and throws on the first
                // getter.
                showDetail(entity.getData());
            }
        }).subscribe());
    }

    public void showDetail(StoreDetailEntity detail) {
        TextBinder.setText(orderNumberView, detail.getApplyCode());
        TextBinder.setText(statusView, detail.getStatusString());
        TextBinder.setText(dealerView, detail.getDealerName());
        TextBinder.setText(carView, detail.getCarName());
        TextBinder.setText(vinView, detail.getVin());
        TextBinder.setText(colorView, detail.getColor());
        TextBinder.setText(configView, detail.getCarConfig());
        TextBinder.setText(remarkView, detail.getRemark());
        // The date is written only when an apply time is present; otherwise the date view keeps
        // whatever text it had before, including after a refresh.
        if (detail.getApplyTime() != null) {
            TextBinder.setText(dateView, DateUtils.formatDateTime(detail.getApplyTime()));
        }
    }
}
