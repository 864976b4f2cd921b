/*
 * Shows one cash deposit record read-only. onCreate reads cashId from the intent and sets up a
 * preview-only photo grid. loadDetail then fetches the record, and showDetail fills the views. The
 * grid's list is refilled in place from the record's comma-separated voucher URLs, so the adapter
 * sees the change.
 */
package com.zenlefen.car.acts.money.cash;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.photoselector.config.PhotoPreviewConfig;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.PhotoAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.RecyclerItemClickListener;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.CashDetail;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.PriceFormatter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 功能：保证金详情
 */
@ContentView(R.layout.activity_cash_detail)
public class CashDetailActivity extends BaseActivity {

    @InjectView(R.id.orderNumber) private TextView orderNumberView;
    @InjectView(R.id.carName) private TextView carNameView;
    @InjectView(R.id.totalPrice) private TextView totalPriceView;
    @InjectView(R.id.earnest) private TextView earnestView;
    @InjectView(R.id.paymentAmount) private TextView paymentAmountView;
    @InjectView(R.id.deposit) private TextView depositView;
    @InjectView(R.id.remark) private EditText remarkInput;
    @InjectView(R.id.reviewRemark) private TextView reviewRemarkView;
    @InjectView(R.id.deposit_red) private TextView depositRedView;
    @InjectView(R.id.addTime) private TextView addTimeView;
    @InjectView(R.id.auditTime) private TextView auditTimeView;
    @InjectView(R.id.auditTimeLL) private LinearLayout auditTimeLayout;

    @InjectView(R.id.recycler_view) private RecyclerView recyclerView;

    private PhotoAdapter photoAdapter;
    /**
     * Shared with photoAdapter and the preview, and filled only by showDetail.
     */
    private ArrayList<String> voucherUrls = new ArrayList<>();
    private int cashId;
    private ApiService apiService;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.cash_detail_title);
        apiService = httpHelper.create(ApiService.class);
        // The red deposit view is hidden on entry, and nothing here shows it again.
        depositRedView.setVisibility(View.GONE);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setFocusable(false);

        /** 保证金身份cashId */
        cashId = getIntent().getIntExtra("cashId", 0);

        // The remark field is an EditText, but it is disabled, so it only displays the stored
        // remark.
        remarkInput.setEnabled(false);
        photoAdapter = new PhotoAdapter(this, voucherUrls, false);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);
        // Any tile previews the vouchers from the tapped position with the delete button hidden,
        // so the list can't be edited from here.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            PhotoPreviewConfig.builder()
                .selectedImages(voucherUrls)
                .showPositionPhoto(position)
                .showDeleteButton(false)
                .launch(this);
        }));

        loadDetail();
    }

    private void loadDetail() {
        // The request uses cashId as read in onCreate, which is 0 when the intent carries no
        // cashId extra.
        addSubscription(ObservableRequest.Builder.create(apiService.getCashDepositDetail(LoginPrefs.getStoredToken(activity), cashId))
                .setCallback(new BaseSubscriber<BaseEntity<CashDetail>>() {
                    @Override public void onSuccessResult(BaseEntity<CashDetail> baseEntity) {
                        showDetail(baseEntity.getData());
                    }
                })
                .subscribe());
    }

    /**
     * Amounts are formatted without the 元 suffix used on the add screen; a null amount or a null
     * add time leaves its view untouched.
     */
    public void showDetail(CashDetail cashDetail) {
        TextBinder.setText(orderNumberView, cashDetail.getOrderNumber());
        TextBinder.setText(carNameView, cashDetail.getCarName());
        if (cashDetail.getTotalPrice() != null) {
            TextBinder.setText(totalPriceView, PriceFormatter.formatMoney(cashDetail.getTotalPrice().toString()));
        }
        if (cashDetail.getEarnest() != null) {
            TextBinder.setText(earnestView, PriceFormatter.formatMoney(cashDetail.getEarnest().toString()));
        }
        if (cashDetail.getPaymentAmount() != null) {
            TextBinder.setText(paymentAmountView, PriceFormatter.formatMoney(cashDetail.getPaymentAmount().toString()));
        }
        if (cashDetail.getDeposit() != null) {
            TextBinder.setText(depositView, PriceFormatter.formatMoney(cashDetail.getDeposit().toString()));
        }
        String pic = cashDetail.getVoucherPic();
        // Vouchers are shown only when the field is non-empty and contains http. The string is
        // split on commas, so two comma-separated URLs give two tiles, and the old list is cleared
        // before the new entries go in.
        if (!TextUtils.isEmpty(pic) && pic.contains("http")) {
            String[] picList = pic.split(",");
            voucherUrls.clear();
            voucherUrls.addAll(Arrays.asList(picList));
            photoAdapter.notifyDataSetChanged();
        }
        TextBinder.setText(remarkInput, cashDetail.getRemark());
        TextBinder.setText(reviewRemarkView, cashDetail.getReviewRemark());
        if (cashDetail.getAddTime() != null) {
            TextBinder.setText(addTimeView, DateUtils.formatDateTime(cashDetail.getAddTime()));
        }
        // Without an audit time the whole audit-time row is hidden rather than left blank.
        if (cashDetail.getAuditTime() != null) {
            TextBinder.setText(auditTimeView, DateUtils.formatDateTime(cashDetail.getAuditTime()));
        } else {
            auditTimeLayout.setVisibility(View.GONE);
        }
    }
}
