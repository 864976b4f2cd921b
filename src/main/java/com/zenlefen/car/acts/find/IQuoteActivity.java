/*
 * Quote form for one demand. The upper part shows the demand from the DemandSummary passed as
 * "temp", and the lower part collects contacts, phone, location, validity, remark and a price
 * entered through PricePanel. onCreate fills the view and starts loading the validity options; the
 * validity picker opens ItemActivity, and the chosen position comes back through onActivityResult.
 * Submitting checks the required fields, converts the price from 万 units to single units, asks for
 * confirmation, then posts the params and finishes with result 771. Both back paths show a discard
 * dialog that also finishes with 771.
 */
package com.zenlefen.car.acts.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.item.ItemActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.PricePanel;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.CarValidity;
import com.zenlefen.car.model.ItemEntity;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.model.DemandSummary;
import com.zenlefen.car.utils.BigDecimalUtils;
import com.zenlefen.car.utils.LoginPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_iquote)
public class IQuoteActivity extends BaseActivity {

    @InjectView(R.id.tab1)
    private TextView tab1Tv;
    @InjectView(R.id.tab2)
    private TextView tab2Tv;
    @InjectView(R.id.tab3)
    private TextView tab3Tv;
    @InjectView(R.id.tab4)
    private TextView tab4Tv;
    @InjectView(R.id.layoutLL1)
    private LinearLayout layoutLL1;
    @InjectView(R.id.layoutLL2)
    private LinearLayout layoutLL2;
    @InjectView(R.id.layoutLL3)
    private LinearLayout layoutLL3;
    @InjectView(R.id.et1)
    private EditText et1;
    @InjectView(R.id.et2)
    private EditText et2;
    @InjectView(R.id.et3)
    private EditText et3;


    @InjectView(R.id.showPriceSub1)
    private TextView showPriceSub1;
    @InjectView(R.id.showPrice1)
    private TextView showPrice1;
    @InjectView(R.id.showLL1)
    private LinearLayout showLL1;
    @InjectView(R.id.talkPriceTv1)
    private TextView talkPriceTv1;

    @InjectView(R.id.showPriceSub2)
    private TextView showPriceSub2;
    @InjectView(R.id.showPrice2)
    private TextView showPrice2;
    @InjectView(R.id.showLL2)
    private LinearLayout showLL2;
    @InjectView(R.id.talkPriceTv2)
    private TextView talkPriceTv2;

    @InjectView(R.id.showPriceSub3)
    private TextView showPriceSub3;
    @InjectView(R.id.showPrice3)
    private TextView showPrice3;
    @InjectView(R.id.showLL3)
    private LinearLayout showLL3;
    @InjectView(R.id.talkPriceTv3)
    private TextView talkPriceTv3;


    @InjectView(R.id.markPrice)
    private TextView markPriceTv;
    @InjectView(R.id.price)
    private TextView priceTv;
    @InjectView(R.id.point)
    private TextView pointTv;


    @InjectView(R.id.carStatus)
    private TextView carStatusTv;
    @InjectView(R.id.carName)
    private TextView carNameTv;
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

    @InjectView(R.id.whereCarEt)
    private EditText locationEt;
    @InjectView(R.id.inTimeTv)
    private TextView inTimeTv;
    @InjectView(R.id.personEt)
    private EditText contactsEt;
    @InjectView(R.id.phoneEt)
    private EditText phoneEt;
    @InjectView(R.id.remarkEt)
    private EditText remarkEt;

    private ApiService carService;
    /**
     * Comes from the "demandId" extra and is 0 when the extra is missing. It is sent as
     * carDemandId.
     */
    private int demandId;

    private DemandSummary demandSummary;

    /**
     * Id of the chosen validity, copied from validities at submit time. A value of 0 means none
     * has been chosen and blocks the submit.
     */
    private long validityId;
    /**
     * Price in single units. It is set just before the confirm dialog opens and is read by
     * buildQuoteParams.
     */
    private String quote;
    /**
     * Options returned by listCarValidities. The list is null until that request succeeds, and the
     * picker does nothing while it is null or empty.
     */
    private List<CarValidity> validities;

    /**
     * Position picked in ItemActivity, and -1 until a pick comes back.
     */
    private int selectedIndex = -1;

    /**
     * Owns the price tabs and inputs. Its getPrice result is multiplied by 10000 before sending,
     * matching the 万 unit shown on screen.
     */
    private PricePanel priceController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.i_quote);
        toolbar.setRightText(R.string.commit);
        // Only the form is shown here, so the status badge is hidden.
        carStatusTv.setVisibility(View.GONE);

        carService = httpHelper.create(ApiService.class);

        demandId = getIntent().getIntExtra("demandId", 0);
        demandSummary = (DemandSummary) getIntent().getSerializableExtra("temp");
        fillCarInfo();
        loadValidities();
    }

    /**
     * Shows the summary's fields and builds the PricePanel. Unlike the detail screen, this shows
     * the want price raw through toString rather than divided by 10000. The remark replaces
     * otherTv's text only when it is not empty.
     */
    private void fillCarInfo() {
        // Without the demand's details (quoted before they came) the form starts blank, with no guide price.
        if (demandSummary == null) demandSummary = new DemandSummary();
        TextBinder.setText(carNameTv, demandSummary.getCarName());
        TextBinder.setText(issueDateTv, demandSummary.getIssueDate());
        TextBinder.setText(overTimeTv, demandSummary.getOverDate());
        TextBinder.setText(colorOutTv, demandSummary.getColorOut());
        TextBinder.setText(colorInTv, demandSummary.getColorIn());
        if (demandSummary.getWantPrice() != null) {
            TextBinder.setText(wantPriceTv, demandSummary.getWantPrice().toString());
        }
        TextBinder.setText(areaTv, demandSummary.getArea());
        TextBinder.setText(cityTv, demandSummary.getCity());
        TextBinder.setText(finderTv, demandSummary.getFinder());
        if (!TextUtils.isEmpty(demandSummary.getRemark())) {
            TextBinder.setText(otherTv, demandSummary.getRemark());
        }
        // talkPriceTv2 and talkPriceTv3 always get this value plus 万. Only talkPriceTv1 and
        // guidePriceTv switch to the no-reference text when the guide price is null or zero.
        String fixedGuidePrice = BigDecimalUtils.divideFormatted(demandSummary.getGuidePrice(), new BigDecimal(10000));
        if (BigDecimalUtils.isNullOrZero(demandSummary.getGuidePrice())) {
            TextBinder.setText(talkPriceTv1, "无参考");
            TextBinder.setText(guidePriceTv, "无参考");
        } else {
            TextBinder.setText(talkPriceTv1, fixedGuidePrice + "万");
            TextBinder.setText(guidePriceTv, fixedGuidePrice + "万");
        }
        TextBinder.setText(talkPriceTv2, fixedGuidePrice + "万");
        TextBinder.setText(talkPriceTv3, fixedGuidePrice + "万");

        // A missing guide price or any zero scale, such as 0.00, is passed as "0". Any other value
        // is passed as its raw toString().
        priceController = new PricePanel(this, markPriceTv, priceTv, pointTv, et1, et2, et3,
                tab1Tv, tab2Tv, tab3Tv, tab4Tv,
                layoutLL1, layoutLL2, layoutLL3,
                showLL1, showLL2, showLL3,
                showPrice1, showPriceSub1,
                showPrice2, showPriceSub2,
                showPrice3, showPriceSub3, BigDecimalUtils.isNullOrZero(demandSummary.getGuidePrice()) ? "0" : demandSummary.getGuidePrice().toString());
    }

    /**
     * Reads contacts, phone and the panel price, then takes the id of the chosen validity,
     * narrowed with intValue. If any of the three texts is empty, or validityId is still 0, a
     * required-fields toast is shown and the method stops.
     */
    @OnClick({R.id.quoteLl, R.id.toolbar_tv_right})
    private void onSubmitClick(View v) {
        String contacts = TextBinder.getText(contactsEt);
        String phone = TextBinder.getText(phoneEt);
        String deal = priceController.getPrice();

        if (validities != null && selectedIndex != -1)
            validityId = validities.get(selectedIndex).getId().intValue();
        if (TextUtils.isEmpty(contacts) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(deal) || validityId == 0) {
            com.raltedor.utils.ui.ToastHelper.show(this, "必填项不能为空，请核实！");
            return;
        }
        // For example, a deal of 23.5 goes through multiplyFormatted with 10000, giving 235000 in
        // whatever format that helper produces. new BigDecimal throws NumberFormatException if the
        // deal text is not a number.
        quote = BigDecimalUtils.multiplyFormatted(new BigDecimal(deal), new BigDecimal(10000));
        // Only the positive button submits. Cancelling or dismissing the dialog does nothing.
        new MaterialDialog.Builder(this).content("确定报价？").positiveText(android.R.string.ok).negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START).contentColorRes(android.R.color.black).positiveColorRes(R.color.red).negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        submitQuote();
                    }
                })
                .show();
    }

    /**
     * 配置有效期
     */
    @OnClick(R.id.inTime)
    private void onValidityClick(View v) {
        if (validities == null || validities.size() == 0) return;
        int size = validities.size();
        List<ItemEntity> entities = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            entities.add(new ItemEntity(validities.get(i).getDuration()));
        }
        String json = JSON.toJSONString(entities);
        // request 662: the item list answers with 772 and the chosen position
        com.raltedor.utils.router.ActivityRouter.from(this).to(ItemActivity.class).
                forResult(true).
                requestCode(662).
                putExtra("title", "有效时间").
                putExtra("json", json).
                start();
    }

    /**
     * Both back paths lead to the same confirm dialog, so leaving the form always needs a
     * confirmation.
     */
    @Override
    protected void onToolbarBack() {
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Confirming discards the form and finishes with result 771. That is the same code a
     * successful submit uses, so the detail screen reloads its quotes in both cases.
     */
    private void showExitDialog() {
        new MaterialDialog.Builder(this).content("退出编辑将会丢失您当前输入的内容，是否退出？").positiveText(android.R.string.ok).negativeText(android.R.string.cancel).contentGravity(GravityEnum.START).contentColorRes(
                android.R.color.black).positiveColorRes(R.color.red).negativeColorRes(R.color.black).onAny(
                (dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        com.raltedor.utils.router.ActivityRouter.from(activity).finish(true).setResult(771).start();
                    }
                }
        ).show();
    }

    /**
     * Only the success path stores the list. The form stays usable, but the validity picker does
     * nothing until the list arrives.
     */
    private void loadValidities() {
        addSubscription(ObservableRequest.Builder.create(carService.listCarValidities(LoginPrefs.getStoredToken(activity)))
                .setCallback(new BaseSubscriber<BaseEntity<List<CarValidity>>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<List<CarValidity>> returnData) {
                        validities = returnData.getData();
                    }
                }).subscribe());
    }

    /**
     * Shows a loading view while posting. On success it posts a findCarQuoted event on RxBus,
     * shows the server's returned text in a toast, and finishes with result 771.
     */
    private void submitQuote() {
        addSubscription(ObservableRequest.Builder.create(carService.addCarQuote(LoginPrefs.getStoredToken(activity), buildQuoteParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<String> returnData) {
                        com.raltedor.retrofit2.rxbus.RxBus.getInstance().post(new RxEntity("findCarQuoted"));
                        com.raltedor.utils.ui.ToastHelper.show(activity, returnData.getData());
                        com.raltedor.utils.router.ActivityRouter.from(activity).finish(true).setResult(771).start();
                    }
                }).subscribe());
    }

    /**
     * validityId and quote come from onSubmitClick, while the text fields are read again here. For
     * example, validity id 3 and quote 235000 give validity=3 and quote=235000.
     */
    private Map<String, String> buildQuoteParams() {
        Map<String, String> params = new HashMap<>();
        params.put("carDemandId", String.valueOf(demandId));
        params.put("quote", quote);
        params.put("phone", TextBinder.getText(phoneEt));
        params.put("contacts", TextBinder.getText(contactsEt));
        params.put("location", TextBinder.getText(locationEt));
        params.put("validity", String.valueOf(validityId));
        params.put("remark", TextBinder.getText(remarkEt));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 662 combined with result 772 is handled. A missing "position" extra falls
        // back to 0, the first option, and the duration text is shown only once validities has
        // loaded.
        if (requestCode == 662 && resultCode == 772) {
            selectedIndex = data.getIntExtra("position", 0);
            if (validities != null) {
                TextBinder.setText(inTimeTv, validities.get(selectedIndex).getDuration());
            }
        }
    }
}
