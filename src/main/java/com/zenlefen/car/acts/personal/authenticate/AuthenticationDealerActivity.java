/*
 * Collects a dealer's company details (name, document id, region, address) and business-licence
 * photos, then submits them to the server through ApiService. On open it fills the form from an
 * AuthenticationEntity passed in the intent, and locks the form when the "realNamePass" preference
 * is 1. On submit the photo list is split into remote URLs and local paths. Local files are
 * uploaded one by one to Qiniu with a fresh token each, and the company data is posted after the
 * last upload completes. A three-wheel popup fills the province, city and county selections that
 * buildParams later reads, and camera permission is requested before the photo picker opens.
 */
package com.zenlefen.car.acts.personal.authenticate;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.permissions.ApplyPermission;
import com.raltedor.permissions.PermissionHelper;
import com.raltedor.photoselector.config.PhotoPickerConfig;
import com.raltedor.photoselector.config.PhotoPreviewConfig;
import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.common.KeyboardUtils;
import com.qiniu.android.storage.UploadManager;
import com.zenlefen.car.business.UploadUrlUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.PhotoAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.business.LocalDbUtils;
import com.zenlefen.car.business.RecyclerItemClickListener;
import com.zenlefen.car.model.AuthenticationEntity;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.DBEntity;
import com.zenlefen.car.model.QiniuEntity;
import com.zenlefen.car.utils.LoginPrefs;
import com.zenlefen.car.widget.WheelView;
import com.zenlefen.car.widget.OnWheelChangedListener;
import com.zenlefen.car.widget.adapter.ArrayWheelAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交经销商资料
 */
@ContentView(R.layout.activity_authentication_dealer)
public class AuthenticationDealerActivity extends BaseActivity implements
        PermissionHelper.PermissionCallbacks, OnWheelChangedListener {

    /**
     * Hidden by fillForm when the form is locked.
     */
    @InjectView(R.id.hiddenBtn)
    private LinearLayout hiddenLayout;
    @InjectView(R.id.companyNameEt)
    private EditText companyNameEdit;
    @InjectView(R.id.companyCodeEt)
    private EditText companyCodeEdit;
    @InjectView(R.id.pcaTv)
    private TextView regionText;
    @InjectView(R.id.companyAddressEt)
    private EditText companyAddressEdit;
    @InjectView(R.id.recycler_view)
    private RecyclerView photoRecycler;

    private PhotoAdapter photoAdapter;
    private ApiService apiService;
    /**
     * companyName, address and documentId are captured from the inputs in onSubmitClick and read
     * later by buildParams, after any uploads finish.
     */
    private String companyName;
    private String address;
    private String documentId;
    /**
     * Shared with photoAdapter and the picker or preview launches. It mixes remote entries, which
     * start with "http", and local file paths that still need uploading.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Local paths taken out of selectedPhotos at submit time, in reverse list order. Upload
     * callbacks look them up by index.
     */
    private ArrayList<String> pendingPhotos = new ArrayList<>();
    private List<String> uploadedUrls;
    /**
     * Counts uploads still outstanding in the current round. onUploadFinished submits when it
     * reaches 0.
     */
    private int pendingUploads;
    private AuthenticationEntity authentication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent("公司信息");
        apiService = httpHelper.create(ApiService.class);
        // The extra may be absent. The form then starts empty and the first-submission confirm
        // path is taken.
        authentication = (AuthenticationEntity) getIntent().getSerializableExtra("authen");

        photoRecycler.setNestedScrollingEnabled(false);
        photoRecycler.setHasFixedSize(false);
        photoRecycler.setFocusable(false);
        int realNamePass = com.raltedor.utils.prefs.PrefsUtils.getInt(activity, "realNamePass");
        // The boolean passed is true unless realNamePass is 1, so the adapter is built differently
        // for a locked form.
        photoAdapter = new PhotoAdapter(this, selectedPhotos, realNamePass != 1, 1);
        // Three columns of photo cells stacked vertically.
        photoRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        photoRecycler.setAdapter(photoAdapter);
        photoRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this,
                (view, position) -> {
                    // The preference is read again at click time rather than cached, so the locked
                    // or editable behaviour follows its current value.
                    if (com.raltedor.utils.prefs.PrefsUtils.getInt(activity, "realNamePass") == 1) {
                        PhotoPreviewConfig.builder()
                                .selectedImages(selectedPhotos)
                                .showPositionPhoto(position)
                                .showDeleteButton(false)
                                .launch(this);
                    } else {
                        // view type 1 is the "add photo" cell
                        if (photoAdapter.getItemViewType(position) == PhotoAdapter.TYPE_ADD) {
                            requestCameraPermission();
                        } else {
                            // Existing photos open the preview with its delete button left at the
                            // default, unlike the locked branch above.
                            PhotoPreviewConfig.builder()
                                    .selectedImages(selectedPhotos)
                                    .showPositionPhoto(position)
                                    .launch(this);
                        }
                    }
                }));
        // Called after the adapter is attached, because fillForm notifies it when it loads saved
        // photos.
        fillForm();
    }

    private void fillForm() {
        // When realNamePass is 1 the fields are disabled and the province/city/county entities are
        // not seeded, since the region picker and submit are not expected to be used.
        if (com.raltedor.utils.prefs.PrefsUtils.getInt(this, "realNamePass") == 1) {
            hiddenLayout.setVisibility(View.GONE);
            companyNameEdit.setEnabled(false);
            companyCodeEdit.setEnabled(false);
            companyAddressEdit.setEnabled(false);
        } else {
            if (authentication != null) {
                // These entities are seeded from the saved record so a submit without opening
                // the picker still has province and city values. A nid of 0 is kept and sent as
                // null.
                selectedProvince = new DBEntity();
                selectedProvince.setNid(Long.valueOf(authentication.getProvinceNid()));
                selectedProvince.setName(authentication.getProvince());
                selectedCity = new DBEntity();
                selectedCity.setNid(Long.valueOf(authentication.getCityNid()));
                selectedCity.setName(authentication.getCity());
                selectedCounty = new DBEntity();
                selectedCounty.setName(authentication.getCounty());
            }
        }

        if (authentication != null) {
            // Text fields are filled whether the form is locked or editable, so a locked form
            // still shows the saved values.
            com.raltedor.utils.ui.TextBinder.setText(companyNameEdit, authentication.getCompanyName());
            com.raltedor.utils.ui.TextBinder.setText(companyCodeEdit, authentication.getDocumentId());

            // Region text collapses repeated names. For example province A, city A, county X first
            // gives "A A X", then the next check rewrites it to "A X". If the county is also A,
            // the last check leaves just "A".
            if (!TextUtils.isEmpty(authentication.getProvince())) {
                com.raltedor.utils.ui.TextBinder.setText(regionText, authentication.getProvince() + " "
                        + authentication.getCity() + " " + authentication.getCounty());

                if (authentication.getProvince().equals(authentication.getCity())) {
                    com.raltedor.utils.ui.TextBinder.setText(regionText,
                            authentication.getProvince() + " " + authentication.getCounty());
                }
                if (authentication.getProvince().equals(authentication.getCounty())) {
                    com.raltedor.utils.ui.TextBinder.setText(regionText, authentication.getProvince());
                }
            }
            com.raltedor.utils.ui.TextBinder.setText(companyAddressEdit, authentication.getAddress());

            String photoUrl = authentication.getBusinessLicense();
            // Saved photos are kept only when the value contains "http". A value holding two
            // comma-separated URLs becomes two entries in selectedPhotos.
            if (!TextUtils.isEmpty(photoUrl) && photoUrl.contains("http")) {
                String[] list = photoUrl.split(",");
                selectedPhotos.clear();
                selectedPhotos.addAll(Arrays.asList(list));
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @OnClick(R.id.pcaTv)
    private void onPickRegionClick(View v) {
        // A locked form ignores taps on the region field.
        if (com.raltedor.utils.prefs.PrefsUtils.getInt(this, "realNamePass") == 1) {
            return;
        }
        // The keyboard is hidden first so the bottom popup is not covered by it.
        KeyboardUtils.hideSoftInput(this, v);
        showRegionPicker();
    }

    @OnClick(R.id.submitBtn)
    private void onSubmitClick(View v) {
        companyName = com.raltedor.utils.ui.TextBinder.getText(companyNameEdit);
        documentId = com.raltedor.utils.ui.TextBinder.getText(companyCodeEdit);
        String region = com.raltedor.utils.ui.TextBinder.getText(regionText);
        address = com.raltedor.utils.ui.TextBinder.getText(companyAddressEdit);

        // All four text values must be non-empty. Photos are not checked here, so a submit with no
        // photos proceeds.
        if (TextUtils.isEmpty(companyName)
                || TextUtils.isEmpty(documentId)
                || TextUtils.isEmpty(region)
                || TextUtils.isEmpty(address)
                ) {
            com.raltedor.utils.ui.ToastHelper.show(this, "必填项不能为空，请检查后再提交");
            return;
        }
        // No saved record or an empty businessLicense is treated as a first submission. Otherwise
        // the user confirms a change of existing data.
        if (authentication == null || TextUtils.isEmpty(authentication.getBusinessLicense())) {
            showSubmitConfirm();
        } else {
            new MaterialDialog.Builder(this)
                    .content("确定修改公司信息资料？")
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .contentGravity(GravityEnum.START)
                    .contentColorRes(android.R.color.black)
                    .positiveColorRes(R.color.red)
                    .negativeColorRes(R.color.black)
                    .onAny((dialog, which) -> {
                        if (which == DialogAction.POSITIVE) {
                            // The loop walks backwards so that removing index i never shifts an
                            // index not yet visited. Example: [url, p1, p2] leaves selectedPhotos
                            // as [url] and pendingPhotos as [p2, p1].
                            int size = selectedPhotos.size();
                            pendingPhotos.clear();
                            for (int i = size - 1; i >= 0; i--) {
                                //只将存在本地未上传的图片挑出
                                if (!selectedPhotos.get(i).startsWith("http")) {
                                    pendingPhotos.add(selectedPhotos.get(i));
                                    selectedPhotos.remove(i);
                                }
                            }
                            // With nothing local to upload, the company data is posted right away
                            // using the remote URLs already in selectedPhotos.
                            if (pendingPhotos.size() != 0) {
                                uploadPhotos();
                            } else {
                                submitCompanyInfo();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * First-submission confirm. On OK it performs the same local/remote split and branch as the
     * modify dialog in onSubmitClick.
     */
    private void showSubmitConfirm() {
        new MaterialDialog.Builder(this)
                .content("确定提交公司信息？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        int size = selectedPhotos.size();
                        pendingPhotos.clear();
                        for (int i = size - 1; i >= 0; i--) {
                            //只将存在本地未上传的图片挑出
                            if (!selectedPhotos.get(i).startsWith("http")) {
                                pendingPhotos.add(selectedPhotos.get(i));
                                selectedPhotos.remove(i);
                            }
                        }
                        if (pendingPhotos.size() != 0) {
                            uploadPhotos();
                        } else {
                            submitCompanyInfo();
                        }
                    }
                })
                .show();
    }

    /**
     * Posts buildParams with the stored login token. The loading view is tied to this activity,
     * and on success the server's data string is toasted and the activity is closed through
     * ActivityRouter.
     */
    private void submitCompanyInfo() {
        addSubscription(ObservableRequest.Builder
                .create(apiService.getCompanyInfo(
                        LoginPrefs.getStoredToken(activity),
                        buildParams()))
                .setLoadingView(this)
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object o) {
                        showResultAndClose((BaseEntity) o);
                    }

                    // The raw Object from onSuccessResult is cast to BaseEntity so its data string
                    // can be shown.
                    public void showResultAndClose(BaseEntity<String> response) {
                        com.raltedor.utils.ui.ToastHelper.show(activity, response.getData());
                        com.raltedor.utils.router.ActivityRouter.from(activity).finish(true).start();
                    }
                })
                .subscribe());
    }

    /**
     * Builds the request map from the captured text fields, the photo list and the selected region
     * entities. It expects selectedProvince, selectedCity and selectedCounty to have been set by
     * fillForm seeding or by the picker.
     */
    private Map<String, String> buildParams() {
        Map<String, String> map = new HashMap<>();
        map.put("companyName", companyName);
        map.put("documentId", documentId);
        // Uploaded URLs are merged into selectedPhotos and then cleared, so calling buildParams
        // again does not add them twice.
        if (uploadedUrls != null && uploadedUrls.size() != 0) {
            selectedPhotos.addAll(uploadedUrls);
            uploadedUrls.clear();
        }
        map.put("businessLicense", joinList(selectedPhotos));
        map.put("province", selectedProvince.getName());
        map.put("city", selectedCity.getName());
        // When the county has no name, for example a city with no child areas in onCityChanged,
        // the city entity stands in as the county.
        DBEntity county = TextUtils.isEmpty(selectedCounty.getName()) ? selectedCity : selectedCounty;
        map.put("county", county.getName());
        long provinceNid = selectedProvince.getNid();
        // A nid of 0 is sent as null. For example a seeded provinceNid of 0 puts a null value
        // under "provinceNid".
        map.put("provinceNid", provinceNid == 0 ? null : String.valueOf(selectedProvince.getNid()));
        map.put("cityNid", selectedCity.getNid() == 0 ? null : String.valueOf(selectedCity.getNid()));
        map.put("address", address);
        return com.raltedor.retrofit2.util.ParamsUtils.build(map);
    }

    /**
     * Starts one Qiniu token request per pending photo. Each successful token leads to a single
     * file upload. The rounds run concurrently, and the shared counter decides when all are done.
     */
    protected void uploadPhotos() {
        uploadedUrls = new ArrayList<>();
        // The counter is set before any request starts, so early callbacks cannot reach 0 before
        // every upload has been issued.
        pendingUploads = pendingPhotos.size();
        showLoading();
        for (int i = 0; i < pendingUploads; i++) {
            //提示上传状态

            progressDialog.setContent("提交中，请稍后...");
            // The loop index is copied into a final local so that the asynchronous callback uses
            // the right pendingPhotos entry.
            final int index = i;
            addSubscription(ObservableRequest.Builder
                    .create(apiService.getQiniuToken(
                            com.raltedor.utils.prefs.PrefsUtils.getString(activity, com.raltedor.utils.AppConfig.TOKEN_KEY)))
                    .setCallback(new HttpSubscriber<BaseEntity<QiniuEntity>>() {
                        @Override
                        public void onSuccess(BaseEntity<QiniuEntity> qiniu) {
                            String token = qiniu.getData().getToken();
                            String key = qiniu.getData().getKey();
                            File cacheImgFile = new File(pendingPhotos.get(index));
                            // Upload settings come from UploadUrlUtils.uploadConfig. The key and
                            // token both come from the server response.
                            UploadManager uploadManager = new UploadManager(UploadUrlUtils.uploadConfig());
                            uploadManager.put(cacheImgFile, key, token, (fileKey, info, response) -> {
                                if (info.isOK()) {
                                    com.raltedor.utils.logger.Logger.d("complete: " + fileKey + "\n" + info.toString());
                                    // The public URL for the stored key is recorded. URLs arrive
                                    // in completion order, not in pendingPhotos order.
                                    uploadedUrls.add(UploadUrlUtils.fileUrl(fileKey));
                                    onUploadFinished();
                                } else {
                                    onUploadFailed();
                                }
                            }, null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            onUploadFailed();
                        }
                    })
                    .subscribe());
        }
    }

    /**
     * Decrements the counter. When the last upload lands, it closes the loading dialog and posts
     * the form, and buildParams then picks up uploadedUrls.
     */
    private void onUploadFinished() {
        pendingUploads--;
        if (pendingUploads == 0) {
            dismiss();
            submitCompanyInfo();
        }
    }

    /**
     * A failed token request or upload ends the round once: the local files go back to the
     * photos in their order, so nothing is lost and another submit uploads them again.
     */
    private void onUploadFailed() {
        // The guard makes the restore run only once per round, even when several requests fail.
        if (pendingUploads > 0) {
            pendingUploads = 0;
            // pendingPhotos holds the paths in reverse, so walking it backwards appends them in
            // their original relative order. Example: [p2, p1] appends p1 and then p2.
            for (int i = pendingPhotos.size() - 1; i >= 0; i--) selectedPhotos.add(pendingPhotos.get(i));
            uploadedUrls.clear();
            photoAdapter.notifyDataSetChanged();
            dismiss();
            com.raltedor.utils.ui.ToastHelper.show(activity, "上传图片失败，请稍后尝试");
        }
    }

    /**
     * These are set each time the popup opens, and onChanged compares the incoming wheel against
     * them.
     */
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;

    /**
     * 打开省/市/区选择器
     */
    private void showRegionPicker() {
        // Builds the region popup on demand. The wheels are looked up and filled after the popup
        // is shown, and the confirm button writes the current selection into regionText.
        View view = getLayoutInflater().inflate(
                R.layout.activity_city2_wheel, null);
        // Full width with wrapped height, shown at the bottom of the screen.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        // Focusable, so the popup receives key and touch input while it is open.
        popupWindow.setFocusable(true);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            updateRegionText();
            popupWindow.dismiss();
        });
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        provinceWheel = view.findViewById(R.id.id_province);
        cityWheel = view.findViewById(R.id.id_city);
        districtWheel = view.findViewById(R.id.id_district);
        attachWheelListeners();
        loadProvinces();
    }

    /**
     * cityCache maps a province name to its city array, and countyCache maps a city name to its
     * county array. The wheel handlers read the current selection back through these maps.
     */
    protected DBEntity[] provinces;
    protected DBEntity selectedProvince;
    protected DBEntity selectedCity;
    protected DBEntity selectedCounty;
    protected Map<String, DBEntity[]> cityCache = new HashMap<>();
    protected Map<String, DBEntity[]> countyCache = new HashMap<>();

    private void attachWheelListeners() {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
    }


    /**
     * Loads the top-level regions from the local database into the province wheel, then fills the
     * city and county wheels from the current province.
     */
    private void loadProvinces() {
        List<DBEntity> rootCategories = LocalDbUtils
                .getRootCategories(this);
        // Without root data the wheels stay empty and the selections are left unchanged.
        if (rootCategories == null) {
            return;
        }
        provinces = new DBEntity[rootCategories.size()];
        for (int i = 0; i < rootCategories.size(); i++) {
            provinces[i] = rootCategories.get(i);
        }
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(this,
                provinces));
        // 设置可见条目数量
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);
        // onProvinceChanged already calls onCityChanged, so the county selection is computed twice
        // here with the same result.
        onProvinceChanged();
        onCityChanged();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            onProvinceChanged();
        } else if (wheel == cityWheel) {
            onCityChanged();
        } else if (wheel == districtWheel) {
            // newValue indexes the county array cached under the current city's name.
            selectedCounty = countyCache.get(selectedCity.getName())[newValue];
        }
    }

    /**
     * Reads the province at the wheel's current index, loads its child regions and caches them
     * under the province name.
     */
    private void onProvinceChanged() {
        int province = provinceWheel.getCurrentItem();
        selectedProvince = provinces[province];
        List<DBEntity> query = LocalDbUtils
                .listChildCategories(this, provinces[province].getNid() + "");
        DBEntity[] array = new DBEntity[query.size()];
        for (int i = 0; i < query.size(); i++) {
            array[i] = query.get(i);
        }
        cityCache.put(selectedProvince.getName(), array);
        cityWheel.setViewAdapter(new ArrayWheelAdapter<>(this, array));
        // The city wheel is reset to its first entry so the index is valid for the new array.
        cityWheel.setCurrentItem(0);
        onCityChanged();
    }

    private void onCityChanged() {
        int city = cityWheel.getCurrentItem();
        // The city is resolved through cityCache by province name and the wheel's current index.
        selectedCity = cityCache.get(selectedProvince.getName())[city];
        List<DBEntity> query = LocalDbUtils
                .queryChildCategories(this,
                        cityCache.get(selectedProvince.getName())[city].getNid() + "");
        // A city with no child regions gets a nameless county, a fresh countyCache and an empty
        // district wheel. buildParams then falls back to the city.
        if (query == null || query.size() == 0) {
            selectedCounty = new DBEntity();
            countyCache = new HashMap<>();
            districtWheel.setViewAdapter(new ArrayWheelAdapter<>(this, new DBEntity[0]));
        } else {
            DBEntity[] array = new DBEntity[query.size()];
            for (int i = 0; i < query.size(); i++) {
                array[i] = query.get(i);
            }
            countyCache.put(selectedCity.getName(), array);
            districtWheel.setViewAdapter(new ArrayWheelAdapter<>(this, array));
            // The district wheel resets to its first entry, and that entry becomes the selected
            // county.
            districtWheel.setCurrentItem(0);
            int v = districtWheel.getCurrentItem();
            selectedCounty = countyCache.get(selectedCity.getName())[v];
        }
    }

    /**
     * Formats regionText from the picker selection as "province city county", leaving the county
     * blank when it has no name. Example: province A, city B, county C gives "A B C".
     */
    private void updateRegionText() {
        com.raltedor.utils.ui.TextBinder.setText(
                regionText,
                selectedProvince.getName() + " "
                        + selectedCity.getName()
                        + " "
                        + (TextUtils.isEmpty(selectedCounty
                        .getName()) ? ""
                        : selectedCounty.getName())
        );

        // When province and city share a name, the city is dropped. Example: A, A, C gives "A C".
        if (selectedProvince.getName().equals(selectedCity.getName())) {
            com.raltedor.utils.ui.TextBinder.setText(
                    regionText,
                    selectedProvince.getName()
                            + " "
                            + (TextUtils.isEmpty(selectedCounty
                            .getName()) ? "" : selectedCounty
                            .getName())
            );
        }
    }

    /**
     * Request code 100 ties this method to the annotation, matching the code passed to
     * requestPermissions below.
     */
    @ApplyPermission(100)
    private void requestCameraPermission() {
        // With camera permission the picker opens for a single compressed photo, seeded with the
        // current list.
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            PhotoPickerConfig
                    .builder()
                    .showCamera(true)
                    .openCompress(true)
                    .photoSelectMaxCount(1)
                    .selectedImages(selectedPhotos)
                    .launch(this);
        } else {
            // Without permission the rationale string is shown and the system prompt is requested
            // under code 100.
            PermissionHelper.requestPermissions(this, getString(R
                            .string.rationale_camera), 100,
                    new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Granting is only logged. The annotated method is not called again from here.
        com.raltedor.utils.logger.Logger.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        com.raltedor.utils.logger.Logger.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());
        // If the user chose not to be asked again, a dialog offers the app settings screen. Its
        // request code 125 is handled in onActivityResult.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            new com.raltedor.permissions.dialog.SettingsDialogBuilder(this, getString(R.string
                    .rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(125)
                    .build()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded with this activity as the callback, so onPermissionsGranted or onPermissionsDenied below receive
        // the outcome.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 125: returned from the app settings screen
        if (requestCode == 125) {
            // Coming back from settings checks the permission again, and opens the picker if it
            // was granted there.
            requestCameraPermission();
        }
        ArrayList<String> photos = null;
        // 233: photo picker, 666: photo preview
        if (resultCode == RESULT_OK
                && (requestCode == 233
                || requestCode == 666)) {
            if (data != null) {
                photos = data.getStringArrayListExtra("selected_photos");
            }

            // The returned list replaces selectedPhotos. An OK result with no data clears the
            // list.
            selectedPhotos.clear();
            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            // The adapter shares selectedPhotos, so a notify is enough to redraw the grid.
            photoAdapter.notifyDataSetChanged();
        }
    }

}
