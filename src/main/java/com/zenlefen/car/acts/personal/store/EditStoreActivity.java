/*
 * Form for creating or editing an outbound stock application. An orderId of 0 from the intent
 * means create; any other value loads that application's detail and prefills the vehicle fields.
 * The dealer and the vehicle (VIN) are picked in two separate activities whose results come back
 * through onActivityResult. Submit requires both, asks for confirmation, then calls the add or the
 * update endpoint and closes the screen on success. The back key and the toolbar back button both
 * ask before discarding input.
 */
package com.zenlefen.car.acts.personal.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.ui.ToastHelper;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.item.ChooseDealerActivity;
import com.zenlefen.car.acts.item.ChooseVinActivity;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.ChooseDealerEntity;
import com.zenlefen.car.model.ChooseVinEntity;
import com.zenlefen.car.model.StoreDetailEntity;
import com.zenlefen.car.utils.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建/编辑出库申请
 */
@ContentView(R.layout.activity_edit_store)
public class EditStoreActivity extends BaseActivity {

    @InjectView(R.id.dealerName)
    private TextView dealerNameView;

    @InjectView(R.id.vin)
    private TextView vinView;

    @InjectView(R.id.carName)
    private TextView carNameView;

    @InjectView(R.id.carColor)
    private TextView colorView;

    @InjectView(R.id.carConfig)
    private TextView configView;

    @InjectView(R.id.remark)
    private EditText remarkEdit;

    private ApiService storeService;

    /**
     * Only the dealer picker result sets this, and fillDetail never restores it, so a dealer must
     * be picked in both modes before submit passes validation.
     */
    private ChooseDealerEntity selectedDealer;

    /**
     * 0 selects create mode; a non-zero value is the record being edited and is also sent as "id".
     */
    private int orderId;

    /**
     * Filled either from the VIN picker or, in edit mode, by fillDetail with only a stockId.
     */
    private ChooseVinEntity selectedVin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeService = httpHelper.create(ApiService.class);
        // A missing extra reads as 0, so StoreActivity's add button, which passes none, opens
        // create mode.
        orderId = getIntent().getIntExtra("orderId", 0);
        // 新增或编辑
        if (orderId == 0) {
            toolbar.setTitleContent("添加出库申请");
        } else {
            toolbar.setTitleContent("修改出库申请");
            loadStoreDetail();
        }
    }

    @Override
    protected void onToolbarBack() {
        // The toolbar back button and the back key both go through the same confirmation, so input
        // is never dropped without asking.
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        new MaterialDialog.Builder(this)
                .content("退出编辑将会丢失您当前输入的内容，是否退出？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    // Only the positive button closes the screen; cancel or any other action
                    // leaves the form open.
                    if (action == DialogAction.POSITIVE) {
                        finish();
                    }
                })
                .show();
    }

    @OnClick(R.id.chooseDealer)
    private void onChooseDealerClick(View v) {
        // Request code 662 must match the check in onActivityResult, or the chosen dealer is
        // ignored.
        com.raltedor.utils.router.ActivityRouter.from(this).to(ChooseDealerActivity.class)
                .forResult(true)
                .requestCode(662)
                .start();
    }

    @OnClick(R.id.chooseVin)
    private void onChooseVinClick(View v) {
        // Request code 663 pairs with the VIN branch in onActivityResult.
        com.raltedor.utils.router.ActivityRouter.from(this).to(ChooseVinActivity.class)
                .forResult(true)
                .requestCode(663)
                .start();
    }

    @OnClick(R.id.submitBtn)
    private void onSubmitClick(View v) {
        // These checks guard buildParams, which dereferences both selections; the dealer is
        // checked first.
        if (selectedDealer == null) {
            ToastHelper.show(this, "请选择经销商");
            return;
        }
        if (selectedVin == null) {
            ToastHelper.show(this, "请选择车架号");
            return;
        }

        new MaterialDialog.Builder(this)
                .content("确定出库申请？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    if (action == DialogAction.POSITIVE) {
                        // The same orderId test as onCreate decides whether the add or the update
                        // endpoint is called.
                        if (orderId == 0) {
                            createOrder();
                        } else {
                            updateOrder();
                        }
                    }
                })
                .show();
    }

    private void loadStoreDetail() {
        addSubscription(ObservableRequest.Builder.create(storeService.getStoreDetail(
                LoginPrefs.getStoredToken(activity), orderId)
        ).setCallback(new BaseSubscriber<BaseEntity<StoreDetailEntity>>() {
            @Override
            public void onSuccessResult(BaseEntity<StoreDetailEntity> entity) {
                fillDetail(entity.getData());
            }
        }).subscribe());
    }

    public void fillDetail(StoreDetailEntity detail) {
        // 重新封装选中的车架号信息
        selectedVin = new ChooseVinEntity();
        selectedVin.setStockId(detail.getStockId());
        TextBinder.setText(vinView, detail.getVin());
        TextBinder.setText(carNameView, detail.getCarName());
        TextBinder.setText(colorView, detail.getColor());
        TextBinder.setText(configView, detail.getCarConfig());
    }

    private void createOrder() {
        addSubscription(ObservableRequest.Builder.create(storeService.addStockOutApply(
                LoginPrefs.getStoredToken(activity), buildParams())
        ).setLoadingView(this).setCallback(new BaseSubscriber<BaseEntity<String>>() {
            @Override
            public void onSuccessResult(BaseEntity<String> entity) {
                // The server's data string is shown as the toast; finish() is then called
                // directly, so the exit confirmation does not appear.
                ToastHelper.show(activity, entity.getData());
                finish();
            }
        }).subscribe());
    }

    private void updateOrder() {
        addSubscription(ObservableRequest.Builder.create(storeService.updateStockOutApply(
                LoginPrefs.getStoredToken(activity), buildParams())
        ).setLoadingView(this).setCallback(new BaseSubscriber<BaseEntity<String>>() {
            @Override
            public void onSuccessResult(BaseEntity<String> entity) {
                ToastHelper.show(activity, entity.getData());
                finish();
            }
        }).subscribe());
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // The id is included only when editing, which is how the update request names its target.
        if (orderId != 0) {
            params.put("id", String.valueOf(orderId));
        }
        // The ids are converted with String.valueOf, so a null id would be sent as the text
        // "null".
        params.put("dealerId", String.valueOf(selectedDealer.getId()));
        params.put("stockId", String.valueOf(selectedVin.getStockId()));
        // The remark is read from the field at submit time, so edits made up to confirmation are
        // included.
        params.put("remark", TextBinder.getText(remarkEdit));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

    private void fillVinInfo() {
        TextBinder.setText(vinView, selectedVin.getVin());
        TextBinder.setText(carNameView, selectedVin.getCarName());
        TextBinder.setText(colorView, selectedVin.getColor());
        TextBinder.setText(configView, selectedVin.getCarConfig());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择经销商
        if (requestCode == 662 && resultCode == 772) {
            // A missing "dealer" extra sets the field to null and leaves the label as it was, so
            // submit stays blocked until a dealer is chosen.
            selectedDealer = (ChooseDealerEntity) data.getSerializableExtra("dealer");
            if (selectedDealer != null) {
                TextBinder.setText(dealerNameView, selectedDealer.getName());
            }
        }

        // 选择车架号
        if (requestCode == 663 && resultCode == 773) {
            // A null "vin" extra also clears a vehicle restored by fillDetail, although the fields
            // on screen keep their old text.
            selectedVin = (ChooseVinEntity) data.getSerializableExtra("vin");
            if (selectedVin != null) {
                fillVinInfo();
            }
        }
    }
}
