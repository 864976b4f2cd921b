/*
 * Collects a "find a car" request (car type and name from the launching intent, exterior and
 * interior colour, validity period, pickup area, city, expected price and remark) and publishes it
 * to the server. Validity options are fetched when the screen opens. Each choice is made on a
 * separate picker screen started for a result, and onActivityResult writes the answer into both a
 * field and its view. Publishing checks the fields, converts the price, asks for confirmation,
 * then submitIssue sends the parameters built from those fields. On success it posts a bus event
 * and closes; backing out also asks for confirmation.
 */
package com.zenlefen.car.acts.issue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.zenlefen.car.acts.filter.CarAreaActivity;
import com.zenlefen.car.acts.filter.CarModelActivity;
import com.zenlefen.car.acts.filter.ColorChooseActivity;
import com.zenlefen.car.acts.item.ItemActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.CarValidity;
import com.zenlefen.car.model.ItemEntity;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.utils.ActivityStackManager;
import com.zenlefen.car.utils.BigDecimalUtils;
import com.zenlefen.car.utils.LoginPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布寻车
 */

@ContentView(R.layout.activity_issue_find_car)
public class IssueFindCarActivity extends BaseActivity {

    /**
     * Bound from the layout by the injection annotations; the colour text views double as the
     * source that onPublishClick reads the chosen colours back from.
     */
    @InjectView(R.id.carModelTv)
    private TextView carModelTv;
    @InjectView(R.id.colorOutTv)
    private TextView colorOutTv;
    @InjectView(R.id.colorInTv)
    private TextView colorInTv;
    @InjectView(R.id.cityEt)
    private EditText cityEt;
    @InjectView(R.id.inTimeTv)
    private TextView inTimeTv;
    @InjectView(R.id.carAreaTv)
    private TextView carAreaTv;
    @InjectView(R.id.wantPriceEt)
    private EditText wantPriceEt;
    @InjectView(R.id.remarkEt)
    private EditText remarkEt;

    private ApiService carService;
    /**
     * From the "typeId" intent extra, 0 when absent; sent unchanged as carTypeId.
     */
    private int carTypeId;
    /**
     * Filled from the colour text views only when publish is clicked, not when a colour is picked.
     */
    private String colorOut, colorIn;
    /**
     * Stays 0 until a validity has been chosen and publish is clicked; a value of 0 fails
     * validation.
     */
    private long validityId;
    /**
     * Null until loadValidities succeeds; while null or empty, the validity row does nothing.
     */
    private List<CarValidity> validities;
    /**
     * Set only in onActivityResult for request 665; while empty, publishing is refused.
     */
    private String area;
    private List<String> areas;
    /**
     * Price in whole units, computed only after validation passes and read later by
     * buildRequestParams.
     */
    private String expectedPrice;
    /**
     * Index into validities returned by the picker; -1 means nothing chosen yet.
     */
    private int validityPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.issue_find);
        toolbar.setRightText(R.string.issue);
        carService = httpHelper.create(ApiService.class);
        carTypeId = getIntent().getIntExtra("typeId", 0);
        TextBinder.setText(carModelTv, getIntent().getStringExtra("carName"));
        // areas must exist before the area row is tapped, since onCarAreaClick reads it without a
        // null check.
        initAreas();
        loadValidities();
    }

    /**
     * The list order matters: the area picker can return a position, which is looked up in this
     * list.
     */
    private void initAreas() {
        areas = new ArrayList<>();
        areas.add("全国");
        areas.add("东区");
        areas.add("南区");
        areas.add("西区");
        areas.add("北区");
    }

    @Override
    protected void onToolbarBack() {
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Shared by toolbar back and hardware back, so both need confirmation; on OK it also finishes
     * any CarModelActivity in the stack before closing this screen.
     */
    private void showExitDialog() {
        new MaterialDialog.Builder(this)
                .content("退出编辑将会丢失您当前输入的内容，是否退出？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        ActivityStackManager.getInstance().finishActivity(CarModelActivity.class);
                        com.raltedor.utils.router.ActivityRouter.from(activity).finish(true).start();
                    }
                })
                .show();
    }

    @OnClick(R.id.colorOutTv)
    private void onColorOutClick(View view) {
        // Request codes 662 and 663 tell onActivityResult which colour view to fill; the "from"
        // extra passes the same distinction to the picker.
        com.raltedor.utils.router.ActivityRouter.from(this).to(ColorChooseActivity.class).putExtra("from", "colorOut")
                .forResult(true).requestCode(662).start();
    }

    @OnClick(R.id.colorInTv)
    private void onColorInClick(View view) {
        com.raltedor.utils.router.ActivityRouter.from(this).to(ColorChooseActivity.class).putExtra("from", "colorIn")
                .forResult(true).requestCode(663).start();
    }

    @OnClick(R.id.inTimeRl)
    private void onValidityClick(View view) {
        if (validities == null || validities.size() == 0) return;
        int size = validities.size();
        List<ItemEntity> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Items are built in validities order, so the position the picker returns indexes
            // validities directly.
            items.add(new ItemEntity(validities.get(i).getDuration()));
        }
        String json = JSON.toJSONString(items);
        com.raltedor.utils.router.ActivityRouter.from(this).to(ItemActivity.class).forResult(true)
                .requestCode(664).putExtra("title", "有效时间").putExtra("json", json).start();
    }

    @OnClick(R.id.carAreaRl)
    private void onCarAreaClick(View view) {
        int size = areas.size();
        List<ItemEntity> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(new ItemEntity(areas.get(i)));
        }
        String json = JSON.toJSONString(items);
        com.raltedor.utils.router.ActivityRouter.from(this).to(CarAreaActivity.class).forResult(true)
                .requestCode(665).putExtra("title", "拿车区域").putExtra("json", json).start();
    }

    @OnClick(R.id.toolbar_tv_right)
    private void onPublishClick(View view) {
        colorOut = TextBinder.getText(colorOutTv);
        colorIn = TextBinder.getText(colorInTv);
        String city = TextBinder.getText(cityEt);
        String wantPrice = TextBinder.getText(wantPriceEt);
        // validityId is taken from the chosen position at publish time rather than when the picker
        // returns.
        if (validities != null && validityPosition != -1)
            validityId = validities.get(validityPosition).getId().intValue();
        // Remark is optional, and every other field must be filled (the price with a number) before
        // publishing.
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(wantPrice) || !BigDecimalUtils.isNumber(wantPrice) || TextUtils.isEmpty(colorOut)
                || TextUtils.isEmpty(colorIn) || validityId == 0 || TextUtils.isEmpty(area)) {
            com.raltedor.utils.ui.ToastHelper.show(this, "必填项不能为空，请核实！");
            return;
        }
        // 期望价格以万为单位输入
        expectedPrice = BigDecimalUtils.multiplyFormatted(new BigDecimal(wantPrice), new BigDecimal(10000));
        // submitIssue runs only on the positive button; cancelling leaves every field as entered.
        new MaterialDialog.Builder(this)
                .content("确定发布寻车？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE)
                        submitIssue();
                }).show();
    }

    private void loadValidities() {
        // Uses the stored login token, and the loading view is shown while the request runs.
        addSubscription(ObservableRequest.Builder.create(carService.listCarValidities(LoginPrefs.getStoredToken(activity)))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object response) {
                        // The response arrives as Object and is cast so that its data can be
                        // stored as the validity list.
                        handleValidities((BaseEntity) response);
                    }

                    public void handleValidities(BaseEntity<List<CarValidity>> response) {
                        IssueFindCarActivity.this.validities = response.getData();
                    }
                })
                .subscribe());
    }

    private void submitIssue() {
        // Parameters are built at send time from the fields that onPublishClick has just set.
        addSubscription(ObservableRequest.Builder.create(carService.releaseCarDemand(
                LoginPrefs.getStoredToken(activity), buildRequestParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object response) {
                        handleSubmitted((BaseEntity) response);
                    }

                    public void handleSubmitted(BaseEntity<String> response) {
                        // Other subscribers receive the "issueFindCar" event; then the server's
                        // message is shown and the screen closes.
                        com.raltedor.retrofit2.rxbus.RxBus.getInstance().post(new RxEntity("issueFindCar"));
                        com.raltedor.utils.ui.ToastHelper.show(IssueFindCarActivity.this.activity, response.getData());
                        com.raltedor.utils.router.ActivityRouter.from(IssueFindCarActivity.this.activity).finish(true).start();
                    }
                })
                .subscribe());
    }

    /**
     * Location and remark are read straight from the edit texts, and remark may be empty. The map
     * is passed through ParamsUtils.build before it is returned.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("carTypeId", String.valueOf(carTypeId));
        requestParams.put("validity", String.valueOf(validityId));
        requestParams.put("color", colorOut);
        requestParams.put("interiorColor", colorIn);
        requestParams.put("expectedPrice", expectedPrice);
        requestParams.put("area", area);
        requestParams.put("location", TextBinder.getText(cityEt));
        requestParams.put("remark", TextBinder.getText(remarkEt));
        return com.raltedor.retrofit2.util.ParamsUtils.build(requestParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs both its request code and the picker's result code (0x303 for colours,
        // 0x304 for list pickers); any other pair, such as a cancelled picker, is ignored.
        if (requestCode == 662 && resultCode == 0x303) {
            TextBinder.setText(colorOutTv, data.getStringExtra("color"));
        } else if (requestCode == 663 && resultCode == 0x303) {
            TextBinder.setText(colorInTv, data.getStringExtra("color"));
        } else if (requestCode == 664 && resultCode == 0x304) {
            // A missing "position" extra defaults to 0, the first validity.
            validityPosition = data.getIntExtra("position", 0);
            if (validities != null)
                TextBinder.setText(inTimeTv, validities.get(validityPosition).getDuration());
        } else if (requestCode == 665 && resultCode == 0x304) {
            // The area picker can return free text in "carArea"; when that is empty, the position
            // picks from areas, e.g. position 1 gives "东区".
            String carArea = data.getStringExtra("carArea");
            if (TextUtils.isEmpty(carArea)) {
                int position = data.getIntExtra("position", 0);
                if (areas != null) {
                    area = areas.get(position);
                    TextBinder.setText(carAreaTv, areas.get(position));
                }
            } else {
                // Free text is shown and stored as the area exactly as returned.
                TextBinder.setText(carAreaTv, carArea);
                area = carArea;
            }
        }
    }

}
