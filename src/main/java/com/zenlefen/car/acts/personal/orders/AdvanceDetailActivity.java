/*
 * Shows one advance order read-only: its number, request time, dealer name and status text, plus
 * five photo groups (contracts, deposit, supplier info, supplier address, supplement). Each group
 * has its own URL list, PhotoAdapter and three-column grid, and tapping a photo opens the preview
 * over that group's list with deletion hidden. The order id comes from the "orderId" extra.
 * loadDetail fetches the order on every onResume and on each refresh, and showDetail fills the
 * views from the response.
 */
package com.zenlefen.car.acts.personal.orders;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.Arrays;

/**
 * <pre>
 *     desc   : 垫资详情
 * </pre>
 */
@ContentView(R.layout.activity_advance_order_detail)
public class AdvanceDetailActivity extends BaseSwipeActivity {


    @InjectView(R.id.order_number)
    private TextView orderNumberText;
    @InjectView(R.id.request_date)
    private TextView requestDateText;
    @InjectView(R.id.dealer_name)
    private TextView dealerNameText;
    @InjectView(R.id.order_status)
    private TextView orderStatusText;

    @InjectView(R.id.recycler_view1)
    private RecyclerView contractsRecycler;
    @InjectView(R.id.recycler_view2)
    private RecyclerView depositPicRecycler;
    @InjectView(R.id.recycler_view3)
    private RecyclerView supplierInfoRecycler;
    @InjectView(R.id.recycler_view4)
    private RecyclerView supplierAddressRecycler;
    @InjectView(R.id.recycler_view5)
    private RecyclerView supplementRecycler;


    /**
     * Created in onCreate and first used by loadDetail from onResume, which always runs after
     * onCreate.
     */
    private ApiService apiService;
    /**
     * Taken from the intent extra, defaulting to 0 when absent. The value is sent to the server
     * unchanged.
     */
    private int orderId;

    /**
     * Each adapter is built over the matching URL list below, and showDetail notifies it after
     * replacing that list.
     */
    private PhotoAdapter contractsAdapter;
    private PhotoAdapter depositPicAdapter;
    private PhotoAdapter supplierInfoAdapter;
    private PhotoAdapter supplierAddressAdapter;
    private PhotoAdapter supplementAdapter;

    /**
     * URLs for each group, split from the server's comma-separated strings and kept in the
     * server's order.
     */
    private ArrayList<String> contractUrls = new ArrayList<>();
    private ArrayList<String> depositPicUrls = new ArrayList<>();
    private ArrayList<String> supplierInfoUrls = new ArrayList<>();
    private ArrayList<String> supplierAddressUrls = new ArrayList<>();
    private ArrayList<String> supplementUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent("垫资详情");

        orderId = getIntent().getIntExtra("orderId", 0);
        apiService = httpHelper.create(ApiService.class);

        // The same three settings are applied to all five grids. They keep the grids out of the
        // parent's nested scrolling and stop them from taking focus.
        contractsRecycler.setNestedScrollingEnabled(false);
        contractsRecycler.setHasFixedSize(false);
        contractsRecycler.setFocusable(false);

        depositPicRecycler.setNestedScrollingEnabled(false);
        depositPicRecycler.setHasFixedSize(false);
        depositPicRecycler.setFocusable(false);

        supplierInfoRecycler.setNestedScrollingEnabled(false);
        supplierInfoRecycler.setHasFixedSize(false);
        supplierInfoRecycler.setFocusable(false);

        supplierAddressRecycler.setNestedScrollingEnabled(false);
        supplierAddressRecycler.setHasFixedSize(false);
        supplierAddressRecycler.setFocusable(false);

        supplementRecycler.setNestedScrollingEnabled(false);
        supplementRecycler.setHasFixedSize(false);
        supplementRecycler.setFocusable(false);

        // Each preview is launched with the same list the grid shows, opened at the tapped
        // position.
        contractsAdapter = new PhotoAdapter(this, contractUrls, false);
        contractsRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        contractsRecycler.setAdapter(contractsAdapter);
        contractsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) ->
                PhotoPreviewConfig.builder()
                                           .selectedImages(contractUrls)
                                           .showPositionPhoto(position)
                                           .showDeleteButton(false)
                                           .launch(this)));

        depositPicAdapter = new PhotoAdapter(this, depositPicUrls, false);
        depositPicRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        depositPicRecycler.setAdapter(depositPicAdapter);
        depositPicRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) ->
                PhotoPreviewConfig.builder()
                                           .selectedImages(depositPicUrls)
                                           .showPositionPhoto(position)
                                           .showDeleteButton(false)
                                           .launch(this)));

        supplierInfoAdapter = new PhotoAdapter(this, supplierInfoUrls, false);
        supplierInfoRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        supplierInfoRecycler.setAdapter(supplierInfoAdapter);
        supplierInfoRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) ->
                PhotoPreviewConfig.builder()
                                           .selectedImages(supplierInfoUrls)
                                           .showPositionPhoto(position)
                                           .showDeleteButton(false)
                                           .launch(this)));

        supplierAddressAdapter = new PhotoAdapter(this, supplierAddressUrls, false);
        supplierAddressRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        supplierAddressRecycler.setAdapter(supplierAddressAdapter);
        supplierAddressRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) ->
                PhotoPreviewConfig.builder()
                                           .selectedImages(supplierAddressUrls)
                                           .showPositionPhoto(position)
                                           .showDeleteButton(false)
                                           .launch(this)));

        supplementAdapter = new PhotoAdapter(this, supplementUrls, false);
        supplementRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        supplementRecycler.setAdapter(supplementAdapter);
        supplementRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) ->
                PhotoPreviewConfig.builder()
                                           .selectedImages(supplementUrls)
                                           .showPositionPhoto(position)
                                           .showDeleteButton(false)
                                           .launch(this)));
    }

    /**
     * Reloading here refreshes the details each time the screen returns to the foreground,
     * including right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDetail();
    }

    private void loadDetail() {
        // The request carries the stored login token and orderId. The callback casts the result to
        // BaseEntity<AddAdvance> and passes its data to showDetail.
        addSubscription(ObservableRequest.Builder.create(apiService.getDealerOrderDetail(
                LoginPrefs.getStoredToken(activity), orderId))
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object data) {
                        onDetailLoaded((BaseEntity<AddAdvance>) data);
                    }

                    public void onDetailLoaded(BaseEntity<AddAdvance> resp) {
                        showDetail(resp.getData());
                    }
                }).subscribe());
    }

    /**
     * Text fields are bound directly, except the add time, which goes through
     * DateUtils.formatDateTime.
     */
    public void showDetail(AddAdvance addAdvance) {
        TextBinder.setText(orderNumberText, addAdvance.getOrderNumber());
        TextBinder.setText(requestDateText, DateUtils.formatDateTime(addAdvance.getAddTime()));
        TextBinder.setText(dealerNameText, addAdvance.getDealerName());
        TextBinder.setText(orderStatusText, addAdvance.getStatusString());


        String contracts = addAdvance.getContracts();
        if (!TextUtils.isEmpty(contracts) && contracts.contains("http")) {
            String[] urls = contracts.split(",");
            contractUrls.clear();
            contractUrls.addAll(Arrays.asList(urls));
            contractsAdapter.notifyDataSetChanged();
        }
        String depositPic = addAdvance.getDepositPic();
        if (!TextUtils.isEmpty(depositPic) && depositPic.contains("http")) {
            String[] urls = depositPic.split(",");
            depositPicUrls.clear();
            depositPicUrls.addAll(Arrays.asList(urls));
            depositPicAdapter.notifyDataSetChanged();
        }
        String supplierInfoPic = addAdvance.getSupplierInfoPic();
        if (!TextUtils.isEmpty(supplierInfoPic) && supplierInfoPic.contains("http")) {
            String[] urls = supplierInfoPic.split(",");
            supplierInfoUrls.clear();
            supplierInfoUrls.addAll(Arrays.asList(urls));
            supplierInfoAdapter.notifyDataSetChanged();
        }
        String supplierAddressPic = addAdvance.getSupplierAddressPic();
        if (!TextUtils.isEmpty(supplierAddressPic) && supplierAddressPic.contains("http")) {
            String[] urls = supplierAddressPic.split(",");
            supplierAddressUrls.clear();
            supplierAddressUrls.addAll(Arrays.asList(urls));
            supplierAddressAdapter.notifyDataSetChanged();
        }
        String supplementPic = addAdvance.getSupplementPic();
        if (!TextUtils.isEmpty(supplementPic) && supplementPic.contains("http")) {
            String[] urls = supplementPic.split(",");
            supplementUrls.clear();
            supplementUrls.addAll(Arrays.asList(urls));
            supplementAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The refresh callback from BaseSwipeActivity runs the same load as onResume.
     */
    @Override
    public void onRefresh() {
        loadDetail();
    }
}
