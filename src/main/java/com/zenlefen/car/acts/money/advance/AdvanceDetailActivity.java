/*
 * Shows one advance-funding order as a read-only detail page. onCreate reads the order id from the
 * launching intent, builds the API client, and wires five three-column photo grids, each backed by
 * its own URL list, to a preview screen. Every onResume and pull-to-refresh calls loadDetail,
 * which fetches the order with the stored token and passes the payload to bindAdvance. bindAdvance
 * fills the text fields and hides rows whose values are empty. It then refills each photo list in
 * place from a comma-separated URL string and tells the matching adapter to redraw.
 */
package com.zenlefen.car.acts.money.advance;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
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
import com.zenlefen.car.base.BaseSwipeActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.RecyclerItemClickListener;
import com.zenlefen.car.model.AddAdvance;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.PriceFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The layout comes from the ContentView annotation, and InjectView fields are looked up by id;
 * onCreate uses them right after super.onCreate, so they must be injected by then.
 */
@ContentView(R.layout.activity_advance_detail)
public class AdvanceDetailActivity extends BaseSwipeActivity {

    /**
     * Backup payee account fields; bindAdvance hides each one's row (other1 to other3) when its
     * value is empty.
     */
    @InjectView(R.id.accountNumberBak)
    private TextView accountNumberBakView;

    @InjectView(R.id.accountNameBak)
    private TextView accountNameBakView;

    @InjectView(R.id.openningBankBak)
    private TextView openingBankBakView;

    @InjectView(R.id.remark)
    private TextView remarkView;

    /**
     * Row around durationView; bindAdvance hides it when the order's description is empty.
     */
    @InjectView(R.id.advanceDateLL)
    private LinearLayout advanceDateLayout;

    //其他信息布局
    @InjectView(R.id.other1LL)
    private LinearLayout other1Layout;

    @InjectView(R.id.other2LL)
    private LinearLayout other2Layout;

    @InjectView(R.id.other3LL)
    private LinearLayout other3Layout;

    /**
     * Five photo grids, each paired below with the adapter and URL list of the same topic, in the
     * same order.
     */
    @InjectView(R.id.recycler_view1)
    private RecyclerView contractPicsView;

    @InjectView(R.id.recycler_view2)
    private RecyclerView depositPicsView;

    @InjectView(R.id.recycler_view3)
    private RecyclerView supplierInfoPicsView;

    @InjectView(R.id.recycler_view4)
    private RecyclerView supplierAddressPicsView;

    @InjectView(R.id.recycler_view5)
    private RecyclerView supplementPicsView;

    /**
     * Built in onCreate; loadDetail needs it, so no request can run before onCreate.
     */
    private ApiService api;
    /**
     * Falls back to 0 when the intent carries no "orderId" extra, and is sent to the server as is.
     */
    private int orderId;

    private PhotoAdapter contractAdapter, depositPicAdapter, supplierInfoPicAdapter, supplierAddressPicAdapter;
    private PhotoAdapter supplementPicAdapter;

    @InjectView(R.id.advance_carInfo)
    private TextView carInfoView;

    @InjectView(R.id.advance_carColor)
    private TextView carColorView;

    @InjectView(R.id.advance_carConfig)
    private TextView carConfigView;

    @InjectView(R.id.advance_carAmount)
    private TextView carAmountView;

    @InjectView(R.id.advance_total_price)
    private TextView totalPriceView;

    @InjectView(R.id.advance_earnest)
    private TextView earnestView;

    @InjectView(R.id.advance_payment_amount)
    private TextView paymentAmountView;

    @InjectView(R.id.advance_deposit)
    private TextView depositView;

    /**
     * Shows the interest rate; bindAdvance leaves it untouched when the rate is null.
     */
    @InjectView(R.id.advance_current)
    private TextView currentRateView;

    @InjectView(R.id.advance_duration)
    private TextView durationView;

    @InjectView(R.id.advance_add_date)
    private TextView addDateView;

    @InjectView(R.id.advance_cash_date)
    private TextView cashDateView;

    /**
     * The only layout here that bindAdvance both shows and hides, depending on whether a pay date
     * exists.
     */
    @InjectView(R.id.advance_cash_dateLL)
    private LinearLayout cashDateLayout;

    //供应商信息
    @InjectView(R.id.supplierAddress)
    private TextView supplierAddressView;

    @InjectView(R.id.supplierPerson)
    private TextView supplierPersonView;

    @InjectView(R.id.supplierPhone)
    private TextView supplierPhoneView;

    @InjectView(R.id.accountNumber)
    private TextView accountNumberView;

    @InjectView(R.id.accountName)
    private TextView accountNameView;

    @InjectView(R.id.openningBank)
    private TextView openingBankView;

    @InjectView(R.id.supplierName)
    private TextView supplierNameView;

    @InjectView(R.id.supplierPC)
    private TextView supplierProvinceCityView;

    /**
     * Created with the activity so each adapter can be built over them in onCreate. bindAdvance
     * clears and refills these same objects, and the preview listeners read them at tap time.
     */
    private ArrayList<String> contractPics      = new ArrayList<>();
    private ArrayList<String> depositPics       = new ArrayList<>();
    private ArrayList<String> supplierInfoPics  = new ArrayList<>();
    private ArrayList<String> supplierAddressPics  = new ArrayList<>();
    private ArrayList<String> supplementPics  = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent("垫资详情");

        // The key the detail request is made with; "status", also put by the list screens, is not
        // read here.
        orderId = getIntent().getIntExtra("orderId", 0);

        api = httpHelper.create(ApiService.class);

        // With nested scrolling off and no fixed size, each grid sizes itself to its rows instead
        // of scrolling on its own. setFocusable(false) keeps the grid from taking focus.
        contractPicsView.setNestedScrollingEnabled(false);
        contractPicsView.setHasFixedSize(false);
        contractPicsView.setFocusable(false);

        depositPicsView.setNestedScrollingEnabled(false);
        depositPicsView.setHasFixedSize(false);
        depositPicsView.setFocusable(false);

        supplierInfoPicsView.setNestedScrollingEnabled(false);
        supplierInfoPicsView.setHasFixedSize(false);
        supplierInfoPicsView.setFocusable(false);

        supplierAddressPicsView.setNestedScrollingEnabled(false);
        supplierAddressPicsView.setHasFixedSize(false);
        supplierAddressPicsView.setFocusable(false);

        supplementPicsView.setNestedScrollingEnabled(false);
        supplementPicsView.setHasFixedSize(false);
        supplementPicsView.setFocusable(false);

        // The adapter is built over contractPics itself, so later clear and addAll calls on that
        // list plus notifyDataSetChanged update this grid.
        contractAdapter = new PhotoAdapter(this, contractPics, false);
        // Three columns stacked vertically; for example, seven photos take three rows, the last
        // holding one.
        contractPicsView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        contractPicsView.setAdapter(contractAdapter);
        // A tap opens the preview on the whole contract list at the tapped position, with deleting
        // turned off so the order's photos can only be viewed.
        contractPicsView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            PhotoPreviewConfig.builder()
                    .selectedImages(contractPics)
                    .showPositionPhoto(position)
                    .showDeleteButton(false)
                    .launch(this);
        }));

        // Deposit photos use the same setup: a grid over depositPics and a view-only preview
        // starting at the tapped photo.
        depositPicAdapter = new PhotoAdapter(this, depositPics, false);
        depositPicsView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        depositPicsView.setAdapter(depositPicAdapter);
        depositPicsView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            PhotoPreviewConfig.builder()
                    .selectedImages(depositPics)
                    .showPositionPhoto(position)
                    .showDeleteButton(false)
                    .launch(this);
        }));

        // Supplier-info photos use the same setup, bound to supplierInfoPics.
        supplierInfoPicAdapter = new PhotoAdapter(this, supplierInfoPics, false);
        supplierInfoPicsView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        supplierInfoPicsView.setAdapter(supplierInfoPicAdapter);
        supplierInfoPicsView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            PhotoPreviewConfig.builder()
                    .selectedImages(supplierInfoPics)
                    .showPositionPhoto(position)
                    .showDeleteButton(false)
                    .launch(this);
        }));

        // Supplier-address photos use the same setup, bound to supplierAddressPics.
        supplierAddressPicAdapter = new PhotoAdapter(this, supplierAddressPics, false);
        supplierAddressPicsView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        supplierAddressPicsView.setAdapter(supplierAddressPicAdapter);
        supplierAddressPicsView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            PhotoPreviewConfig.builder()
                    .selectedImages(supplierAddressPics)
                    .showPositionPhoto(position)
                    .showDeleteButton(false)
                    .launch(this);
        }));

        // Supplementary photos use the same setup, bound to supplementPics.
        supplementPicAdapter = new PhotoAdapter(this, supplementPics, false);
        supplementPicsView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        supplementPicsView.setAdapter(supplementPicAdapter);
        supplementPicsView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            PhotoPreviewConfig.builder()
                    .selectedImages(supplementPics)
                    .showPositionPhoto(position)
                    .showDeleteButton(false)
                    .launch(this);
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate does not load data, so this is the first fetch. It also re-runs each time the
        // screen returns to the front, for example after closing a photo preview.
        loadDetail();
    }

    /**
     * Only the success path is handled here: the response's data object goes straight to
     * bindAdvance.
     */
    private void loadDetail() {
        addSubscription(ObservableRequest.Builder.create(api.getAdvanceApplyDetail(LoginPrefs.getStoredToken(activity), orderId))
                .setCallback(new BaseSubscriber<BaseEntity<AddAdvance>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<AddAdvance> result) {
                        bindAdvance(result.getData());
                    }
                })
                .subscribe());
    }

    /**
     * Expects a non-null order, since every line dereferences it. Text goes through
     * TextBinder.setText. Each optional money field and the interest rate are written only when
     * non-null, so a null leaves the previous text in place.
     */
    public void bindAdvance(AddAdvance advance) {
        TextBinder.setText(carInfoView, advance.getCarName());
        TextBinder.setText(carColorView, advance.getColor());
        TextBinder.setText(carConfigView, advance.getCarConfig());
        if (advance.getInterestRate() != null)
            TextBinder.setText(currentRateView, advance.getInterestRate().toString());
        TextBinder.setText(durationView, advance.getDescription());
        // The description fills the duration field, and the whole row is hidden when it is null or
        // empty.
        if (TextUtils.isEmpty(advance.getDescription())) advanceDateLayout.setVisibility(View.GONE);
        // The amount is converted with String.valueOf and gets none of the money formatting
        // applied to the price fields below.
        TextBinder.setText(carAmountView, String.valueOf(advance.getAmount()));
        // The price, earnest, payment and deposit values are each turned to a string and passed
        // through PriceFormatter.formatMoney, and are skipped when null.
        if (advance.getTotalPrice() != null)
            TextBinder.setText(totalPriceView, PriceFormatter.formatMoney(advance.getTotalPrice().toString()));
        if (advance.getEarnest() != null)
            TextBinder.setText(earnestView, PriceFormatter.formatMoney(advance.getEarnest().toString()));
        if (advance.getPaymentAmount() != null)
            TextBinder.setText(paymentAmountView, PriceFormatter.formatMoney(advance.getPaymentAmount().toString()));
        if (advance.getDeposit() != null)
            TextBinder.setText(depositView, PriceFormatter.formatMoney(advance.getDeposit().toString()));

        TextBinder.setText(supplierAddressView, advance.getSupplierAddress());
        TextBinder.setText(supplierPersonView, advance.getSupplierPerson());
        TextBinder.setText(supplierPhoneView, advance.getSupplierPhone());
        TextBinder.setText(accountNumberView, advance.getAccountNumber());
        TextBinder.setText(accountNameView, advance.getAccountName());
        TextBinder.setText(openingBankView, advance.getOpenningBank());
        TextBinder.setText(supplierNameView, advance.getSupplierName());
        TextBinder.setText(supplierProvinceCityView, advance.getSupplierProvinceCity());
        TextBinder.setText(addDateView, DateUtils.formatDateTime(advance.getAddTime()));
        // The pay date is formatted as year/month/day, with month and day padded to two digits in
        // the device locale. Without a date the whole row is hidden.
        if (advance.getPayDate() != null) {
            cashDateLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            TextBinder.setText(cashDateView, simpleDateFormat.format(advance.getPayDate()));
        } else {
            cashDateLayout.setVisibility(View.GONE);
        }

        TextBinder.setText(accountNumberBakView, advance.getAccountNumberBak());
        TextBinder.setText(accountNameBakView, advance.getAccountNameBak());
        TextBinder.setText(openingBankBakView, advance.getOpenningBankBak());

        // Each backup row is hidden on its own, so an order with only a backup account number
        // shows only the first of the three rows.
        if (TextUtils.isEmpty(advance.getAccountNumberBak())) other1Layout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(advance.getAccountNameBak())) other2Layout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(advance.getOpenningBankBak())) other3Layout.setVisibility(View.GONE);

        TextBinder.setText(remarkView, advance.getRemark());

        // The list is replaced only when the value is non-empty and contains "http" anywhere. The
        // value is split on commas, so three comma-separated URLs give three photos. Java's split
        // drops trailing empty pieces but keeps inner ones, so "a,,b" gives three items with an
        // empty middle. A value without "http" leaves the old list and grid unchanged.
        String contract = advance.getContracts();
        if (!TextUtils.isEmpty(contract) && contract.contains("http")) {
            String[] arr = contract.split(",");
            contractPics.clear();
            contractPics.addAll(Arrays.asList(arr));
            contractAdapter.notifyDataSetChanged();
        }

        // Deposit photos follow the same replace-only-if-it-contains-"http" rule.
        String depositPic = advance.getDepositPic();
        if (!TextUtils.isEmpty(depositPic) && depositPic.contains("http")) {
            String[] arr = depositPic.split(",");
            depositPics.clear();
            depositPics.addAll(Arrays.asList(arr));
            depositPicAdapter.notifyDataSetChanged();
        }

        // Supplier-info photos follow the same rule.
        String supplierInfoPic = advance.getSupplierInfoPic();
        if (!TextUtils.isEmpty(supplierInfoPic) && supplierInfoPic.contains("http")) {
            String[] arr = supplierInfoPic.split(",");
            supplierInfoPics.clear();
            supplierInfoPics.addAll(Arrays.asList(arr));
            supplierInfoPicAdapter.notifyDataSetChanged();
        }

        // Supplier-address photos follow the same rule.
        String supplierAddressPic = advance.getSupplierAddressPic();
        if (!TextUtils.isEmpty(supplierAddressPic) && supplierAddressPic.contains("http")) {
            String[] arr = supplierAddressPic.split(",");
            supplierAddressPics.clear();
            supplierAddressPics.addAll(Arrays.asList(arr));
            supplierAddressPicAdapter.notifyDataSetChanged();
        }

        //补充描述
        String supplementPic = advance.getSupplementPic();
        // Supplementary photos follow the same rule.
        if (!TextUtils.isEmpty(supplementPic) && supplementPic.contains("http")) {
            String[] arr = supplementPic.split(",");
            supplementPics.clear();
            supplementPics.addAll(Arrays.asList(arr));
            supplementPicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh refetches the same orderId and rebinds every field.
        loadDetail();
    }
}
