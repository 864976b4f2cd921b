/*
 * Shows one vehicle-inspection record and lets the user approve or reject it when its status is
 * SUMMITTED. onCreate reads the record id and status from the intent and sets up a three-column
 * photo grid that opens a photo preview on tap. It then makes the agree and disagree boxes
 * mutually exclusive and locks the form for any other status before calling loadDetail. The
 * server's response fills in the texts, the picture list shared with the grid, and the add and
 * audit times. The toolbar's right text validates the choice, asks for confirmation and posts the
 * id, pass flag and remark; on success it shows the server's message and goes back.
 */
package com.zenlefen.car.acts.money.check;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.photoselector.config.PhotoPreviewConfig;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.ui.ToastHelper;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.PhotoAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.RecyclerItemClickListener;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.CheckVehicleDetail;
import com.zenlefen.car.utils.DateUtils;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.utils.status.CarInspectionInfoStatusEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 验车资料详情
 */
@ContentView(R.layout.activity_check_vehicle_detail)
public class CheckVehicleDetailActivity extends BaseActivity {

    @InjectView(R.id.vin)
    private TextView vinText;
    @InjectView(R.id.remark)
    private TextView remarkText;
    @InjectView(R.id.agree)
    private CheckBox agreeCheckBox;
    @InjectView(R.id.disagree)
    private CheckBox disagreeCheckBox;
    @InjectView(R.id.confirmRemark)
    private EditText confirmRemarkEdit;
    @InjectView(R.id.recycler_view)
    private RecyclerView recyclerView;
    @InjectView(R.id.addTime)
    private TextView addTimeText;
    @InjectView(R.id.auditTime)
    private TextView auditTimeText;
    @InjectView(R.id.auditTimeLL)
    private LinearLayout auditTimeLayout;

    private ApiService apiService;

    private PhotoAdapter picAdapter;
    /**
     * Read from the "inspectionId" extra, and 0 when that extra is missing. Used by both the
     * detail request and the audit request.
     */
    private int inspectionId;
    /**
     * Read from the "status" extra, and -1 when that extra is missing. Compared with
     * CarInspectionInfoStatusEnum values to decide which rows are shown and whether the form can
     * be edited.
     */
    private int status;

    /**
     * This one list object is handed to PhotoAdapter and to the preview, so showDetail refills it
     * in place rather than replacing it.
     */
    private ArrayList<String> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.check_info);
        toolbar.setRightText(R.string.commit);

        apiService = httpHelper.create(ApiService.class);
        inspectionId = getIntent().getIntExtra("inspectionId", 0);
        status = getIntent().getIntExtra("status", -1);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setFocusable(false);
        picAdapter = new PhotoAdapter(this, pictures, false);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(picAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            // position is the tapped cell's index in pictures, so the preview opens at that photo,
            // with deleting turned off.
            @Override
            public void onItemClick(View view, int position) {
                //打开图片预览
                PhotoPreviewConfig.builder()
                        .selectedImages(pictures)
                        .showPositionPhoto(position)
                        .showDeleteButton(false)
                        .launch(CheckVehicleDetailActivity.this);
            }
        }));

        bindCheckBoxes();
        // The audit-time row is kept only for CONFIRM_APPROVED. showDetail never makes it visible
        // again, so for other statuses it stays hidden even if a confirm date arrives.
        if (status != CarInspectionInfoStatusEnum.CONFIRM_APPROVED.getValue()) {
            auditTimeLayout.setVisibility(View.GONE);
        }

        //非已提交状态时只能查看
        if (status != CarInspectionInfoStatusEnum.SUMMITTED.getValue()) {
            // Locks the form before the detail request is sent. The server's confirm remark is
            // still written into the disabled field later.
            applyAuditState();
        }
        loadDetail();
    }

    private void bindCheckBoxes(){
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking the other box fires that box's listener too, but by then only one box
                // is checked, so the two listeners do not bounce back and forth. Both boxes can
                // still end up unchecked, and onCommitClick rejects that.
                if (agreeCheckBox.isChecked() && disagreeCheckBox.isChecked()) {
                    disagreeCheckBox.setChecked(false);
                }
            }
        });

        disagreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (disagreeCheckBox.isChecked() && agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(false);
                }
            }
        });
    }

    private void applyAuditState(){
        // Pre-checks the box that matches a decided status; any other status leaves both boxes
        // unchecked. The exclusivity listeners are already attached, so checking one here clears
        // the other.
        if (status == CarInspectionInfoStatusEnum.CONFIRM_APPROVED.getValue()) {
            agreeCheckBox.setChecked(true);
        } else if (status == CarInspectionInfoStatusEnum.CONFIRM_FAILED.getValue()) {
            disagreeCheckBox.setChecked(true);
        }
        // Disables both boxes and the remark field and hides the commit text, which leaves the
        // record view-only.
        agreeCheckBox.setEnabled(false);
        disagreeCheckBox.setEnabled(false);
        confirmRemarkEdit.setHint("");
        confirmRemarkEdit.setEnabled(false);
        toolbar.setRightTextVisible(false);
    }

    private void loadDetail() {
        addSubscription(ObservableRequest.Builder.create(apiService.getCarInspectionDetail(LoginPrefs.getStoredToken(activity), inspectionId))
                .setCallback(new BaseSubscriber<BaseEntity<CheckVehicleDetail>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<CheckVehicleDetail> entity) {
                        showDetail(entity.getData());
                    }
                })
                .subscribe());
    }

    private void showDetail(CheckVehicleDetail detailData) {
        TextBinder.setText(vinText, detailData.getVin());
        TextBinder.setText(remarkText, detailData.getRemark());
        TextBinder.setText(confirmRemarkEdit, detailData.getConfirmRemark());
        String pic = detailData.getPic();//逗号分隔
        // The split only happens when the value is non-empty and contains "http". A value with two
        // comma-separated links gives two grid cells. A value without "http" leaves the pictures
        // list untouched rather than clearing it.
        if (!TextUtils.isEmpty(pic) && pic.contains("http")) {
            String [] pictureUrls = pic.split(",");
            // Cleared before the new entries are added, so a repeated response replaces the photos
            // instead of appending duplicates.
            pictures.clear();
            pictures.addAll(Arrays.asList(pictureUrls));
            picAdapter.notifyDataSetChanged();
        }
        // A null add time leaves the text view as the layout set it.
        if (detailData.getAddTime() != null) {
            TextBinder.setText(addTimeText, DateUtils.formatDateTime(detailData.getAddTime()));
        }
        if (detailData.getConfirmDate() != null) {
            TextBinder.setText(auditTimeText, DateUtils.formatDateTime(detailData.getConfirmDate()));
        } else {
            // Hides the row when there is no confirm date. A non-null date does not unhide a row
            // that onCreate has already hidden.
            auditTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the toolbar's right text, which applyAuditState hides for records that are not
     * SUMMITTED.
     */
    @OnClick(R.id.toolbar_tv_right)
    private void onCommitClick(View v) {
        // The checks run in order. A choice must be made first, and then a rejection needs a
        // non-empty remark; an approval accepts an empty remark.
        if (!agreeCheckBox.isChecked() && !disagreeCheckBox.isChecked()) {
            ToastHelper.show(this, "请选择确认信息是否通过");
            return;
        } else if (disagreeCheckBox.isChecked() && TextUtils.isEmpty(TextBinder.getText(confirmRemarkEdit))) {
            ToastHelper.show(this, "请填写不通过的备注");
            return;
        }
        new MaterialDialog.Builder(this)
                .content("确定验车信息？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    // onAny fires for every button, so only the positive one submits. Cancel just
                    // closes the dialog.
                    if (which == DialogAction.POSITIVE) {
                        submitAudit();
                    }
                })
                .show();
    }

    /**
     * 审核
     */
    private void submitAudit() {
        addSubscription(ObservableRequest.Builder.create(apiService.confirmCarInspection(LoginPrefs.getStoredToken(activity), buildAuditParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber<BaseEntity<String>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<String> entity) {
                        // Shows the string the server returned as the message, then calls
                        // onToolbarBack.
                        ToastHelper.show(activity, entity.getData());
                        onToolbarBack();
                    }
                })
                .subscribe());
    }

    private Map<String, String> buildAuditParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(inspectionId));
        // isPass is "true" or "false" from the agree box alone. The validation in onCommitClick
        // ensures one box is checked, so "false" means disagree was chosen.
        params.put("isPass", Boolean.toString(agreeCheckBox.isChecked()));
        // Sent even when it is empty, as it may be for an approval.
        params.put("confirmRemark", TextBinder.getText(confirmRemarkEdit));
        return com.raltedor.retrofit2.util.ParamsUtils.build(params);
    }

}
