/*
 * Shows one car-finding demand with its quotes beneath it, and lets a user who is not its owner
 * open the quote form. onCreate reads the demand id and owner flag from the intent, then starts
 * two independent requests: one fills the header views and builds demandSummary, the other fetches
 * a page of quotes into the recycler list that the base class manages. demandSummary is handed to
 * the quote form, and a 771 answer from that form reloads the quotes. Refresh and load-more both
 * go through loadQuotes, which takes its page number from the base class presenter.
 */
package com.zenlefen.car.acts.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.FindCarDetailQuoteAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.DialUtils;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.FindCarDetail;
import com.zenlefen.car.model.FindCarDetailQuote;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.model.DemandSummary;
import com.zenlefen.car.utils.BigDecimalUtils;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.LoginPrefs;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_find_car_detail)
public class FindCarDetailActivity extends BaseRecyclerActivity {

    @InjectView(R.id.carStatus)
    private TextView carStatusTv;
    @InjectView(R.id.carName)
    private TextView carNameTv;
    @InjectView(R.id.recyclerView)
    private RecyclerView recyclerView;
    @InjectView(R.id.issueDate)
    private TextView issueDateTv;
    @InjectView(R.id.overTime)
    private TextView overTimeTv;
    @InjectView(R.id.colorOutTv)
    private TextView colorOutTv;
    @InjectView(R.id.colorInTv)
    private TextView colorInTv;
    @InjectView(R.id.guidePriceTv)
    private TextView guidePriceTv;
    @InjectView(R.id.wantPriceTv)
    private TextView wantPriceTv;
    @InjectView(R.id.finderTv)
    private TextView finderTv;
    @InjectView(R.id.cityTv)
    private TextView cityTv;
    @InjectView(R.id.areaTv)
    private TextView areaTv;
    @InjectView(R.id.otherTv)
    private TextView otherTv;
    @InjectView(R.id.hiddenQuote)
    private LinearLayout hiddenQuoteLayout;

    /**
     * Built in showCarDetail from the fetched detail and null until that request succeeds, so a
     * click before then passes null as the "temp" extra.
     */
    private DemandSummary demandSummary;

    private ApiService carService;
    /**
     * Comes from the "demandId" extra and is 0 when the extra is missing. It is sent with both
     * requests and passed on to the quote form.
     */
    private int demandId;
    /**
     * True only when the launcher set "isOwner". In that case the toolbar's right text is never
     * set to the quote label.
     */
    private boolean isOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.find_car_detail_title);

        carService = httpHelper.create(ApiService.class);

        demandId = getIntent().getIntExtra("demandId", 0);
        isOwner = getIntent().getBooleanExtra("isOwner", false);

        // Turns off nested scroll dispatch from the list, and does not treat its size as fixed,
        // since quote rows are added page by page.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);

        // This fetches the demand detail, which fills the views and demandSummary. It
        // runs alongside loadQuotes below, and neither waits for the other.
        loadDemandDetail();

        loadQuotes();
    }

    /**
     * Both the quote row and the toolbar's right text open the form. Any realNamePass value other
     * than 1 shows the service dialog and stops here.
     */
    @OnClick({R.id.quoteLl, R.id.toolbar_tv_right})
    private void onQuoteClick(View v) {
        if (com.raltedor.utils.prefs.PrefsUtils.getInt(this, "realNamePass") != 1) {
            DialUtils.showServiceDialog(this);
            return;
        }
        // request 661: the quote screen answers with 771 after a quote was sent
        com.raltedor.utils.router.ActivityRouter.from(this).to(IQuoteActivity.class).
                putExtra("demandId", demandId).
                putExtra("temp", demandSummary).
                forResult(true).
                requestCode(661).start();
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /**
     * Sends the stored login token with the request. Only the success path is handled here, so on
     * failure the header keeps its layout defaults and demandSummary stays null.
     */
    private void loadDemandDetail() {
        addSubscription(ObservableRequest.Builder.create(carService.getCarDemandDetail(LoginPrefs.getStoredToken(activity), demandId))
                .setCallback(new BaseSubscriber<BaseEntity<FindCarDetail>>() {

                    @Override
                    public void onSuccessResult(BaseEntity<FindCarDetail> returnData) {
                        showCarDetail(returnData.getData());
                    }
                }).subscribe());
    }

    /**
     * Fills the header from the fetched detail and copies the same fields into demandSummary for
     * the quote form. Prices arrive in single units and are shown divided by 10000 with a 万
     * suffix; for example, a price of 235000 is passed through divideFormatted with 10000 and
     * shown as that result followed by 万.
     */
    private void showCarDetail(FindCarDetail findCarDetail) {
        if (!isOwner) toolbar.setRightText(R.string.i_quote);

        com.raltedor.utils.ui.TextBinder.setText(carNameTv, findCarDetail.getCarName());
        com.raltedor.utils.ui.TextBinder.setText(carStatusTv, findCarDetail.getStatusString());
        com.raltedor.utils.ui.TextBinder.setText(cityTv, findCarDetail.getLocation());
        com.raltedor.utils.ui.TextBinder.setText(finderTv,findCarDetail.getDealerName());
        com.raltedor.utils.ui.TextBinder.setText(areaTv, findCarDetail.getArea());
        com.raltedor.utils.ui.TextBinder.setText(otherTv, findCarDetail.getRemark());
        // Colours the status badge for the three known status strings. Any other status keeps the
        // badge's layout background.
        switch (findCarDetail.getStatusString()) {
            case "寻车中":
                carStatusTv.setBackgroundResource(R.drawable.solid_orange);
                break;
            case "已下架":
                carStatusTv.setBackgroundResource(R.drawable.solid_gray);
                break;
            case "已成交":
                carStatusTv.setBackgroundResource(R.drawable.solid_red);
                break;
        }
        com.raltedor.utils.ui.TextBinder.setText(issueDateTv, "发布时间：" + DateUtils.formatDateTime(findCarDetail.getAddDate()));
        com.raltedor.utils.ui.TextBinder.setText(overTimeTv, findCarDetail.getExpiryTimeDescription());
        com.raltedor.utils.ui.TextBinder.setText(colorOutTv, findCarDetail.getColor());
        com.raltedor.utils.ui.TextBinder.setText(colorInTv, findCarDetail.getInteriorColor());
        // A null or zero guide price shows a no-reference text instead of a number.
        if (BigDecimalUtils.isNullOrZero(findCarDetail.getPrice()))
            com.raltedor.utils.ui.TextBinder.setText(guidePriceTv, "无参考");
        else {
            String fixedPriceStr = BigDecimalUtils.divideFormatted(findCarDetail.getPrice(), new BigDecimal(10000));
            com.raltedor.utils.ui.TextBinder.setText(guidePriceTv, fixedPriceStr + "万");
        }
        // A null or zero expected price leaves wantPriceTv untouched, with no placeholder text.
        if (!BigDecimalUtils.isNullOrZero(findCarDetail.getExpectedPrice())) {
            String fixedPriceStr = BigDecimalUtils.divideFormatted(findCarDetail.getExpectedPrice(), new BigDecimal(10000));
            com.raltedor.utils.ui.TextBinder.setText(wantPriceTv, fixedPriceStr + "万");
        }

        // The summary keeps the raw prices, not the divided text, and stores the issue date with
        // its label prefix already added, so the form can show it as is.
        demandSummary = new DemandSummary();
        demandSummary.setCarName(findCarDetail.getCarName());
        demandSummary.setIssueDate("发布时间：" + DateUtils.formatDateTime(findCarDetail.getAddDate()));
        demandSummary.setOverDate(findCarDetail.getExpiryTimeDescription());
        demandSummary.setColorOut(findCarDetail.getColor());
        demandSummary.setColorIn(findCarDetail.getInteriorColor());
        demandSummary.setGuidePrice(findCarDetail.getPrice());
        demandSummary.setWantPrice(findCarDetail.getExpectedPrice());
        demandSummary.setArea(findCarDetail.getArea());
        demandSummary.setCity(findCarDetail.getLocation());
        demandSummary.setFinder(findCarDetail.getDealerName());
        demandSummary.setRemark(findCarDetail.getRemark());

    }

    @Override
    public void onRefresh() {
        loadQuotes();
    }

    @Override
    public void onLoadMore() {
        loadQuotes();
    }

    /**
     * Nothing happens when the base class reports that there is no data.
     */
    @Override
    public void onNoData() {
    }

    /**
     * Builds the params from the presenter's current page and hands the returned rows to the base
     * class through setListData.
     */
    private void loadQuotes() {
        addSubscription(ObservableRequest.Builder.create(carService.getCarDemandQuotes(LoginPrefs.getStoredToken(activity), buildQuoteParams(presenter.getPage())))
                .setCallback(new BaseSubscriber<BaseEntity<PageEntity<FindCarDetailQuote>>>() {

                    @Override
                    public void onSuccessResult(BaseEntity<PageEntity<FindCarDetailQuote>> returnData) {
                        // The quote section is hidden for an empty list and shown otherwise. A
                        // null list leaves its visibility unchanged but is still handed to
                        // setListData.
                        if (returnData.getData().getData()!=null){
                            if (returnData.getData().getData().size()==0){
                                hiddenQuoteLayout.setVisibility(View.GONE);
                            }else{
                                hiddenQuoteLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        setListData(returnData.getData().getData());
                    }
                }).subscribe());
    }

    /**
     * For example, demandId 42 on page 2 gives carDemandId=42, page=2 and rows=10 before
     * ParamsUtils.build processes the map.
     */
    private Map<String, String> buildQuoteParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("carDemandId", String.valueOf(demandId));
        params.put("page", String.valueOf(page));
        // The page size is fixed at 10 rows. Page numbers start at getStartPage(), which is 1.
        params.put("rows", String.valueOf(10));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        // The adapter starts with no data. Rows arrive only through setListData in loadQuotes.
        return new FindCarDetailQuoteAdapter(R.layout.adapter_quote_person, null);
    }

    @Override
    public int getStartPage() {
        return 1;
    }

    /**
     * Only request 661 combined with result 771 reloads the quotes. Every other request or result
     * code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 661 && resultCode == 771) {
            loadQuotes();
        }
    }
}
