/*
 * Third step of the brand → series → model chooser. It loads the model types for the "seriesId"
 * extra and, when one is tapped, closes the brand and series screens and hands the choice on
 * according to AppConfig.brandPickOrigin. For "requestAdvance" it posts an RxEntity over RxBus and
 * finishes. For the two issue origins it opens the matching issue screen with the type id, a
 * combined car name and the price. modelInfo holds the latest response, and the click handler
 * reads the brand and series fields from it.
 */
package com.zenlefen.car.acts.filter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.raltedor.adapter.recycler.RecyclerAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.retrofit2.rxbus.RxBus;
import com.raltedor.utils.router.ActivityRouter;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.issue.IssueCarActivity;
import com.zenlefen.car.acts.issue.IssueFindCarActivity;
import com.zenlefen.car.adapter.ModelAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.ModelInfo;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.utils.ActivityStackManager;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.LoginPrefs;

import java.lang.ref.WeakReference;

/**
 * ClassName: CarModelActivity
 * Description: 车型选择
 */
@ContentView(R.layout.activity_model_choose)
public class CarModelActivity extends BaseRecyclerActivity {
    private ApiService apiService;
    private ModelAdapter adapter;
    /**
     * Replaced by each successful load. Taps read the brand, sub-brand and series ids and names
     * from here, and the type from the tapped item.
     */
    private ModelInfo modelInfo;
    private int seriesId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.choose_model);
        apiService = httpHelper.create(ApiService.class);
        // Defaults to 0 when the extra is absent.
        seriesId = getIntent().getIntExtra("seriesId",0);

        // Uses the adapter field, which createAdapter assigns.
        setupItemClick();
        loadModels();
        ActivityStackManager.getInstance().push(new WeakReference<Activity>(this));
    }
    private void loadModels() {
        addSubscription(ObservableRequest.Builder
                .create(apiService.getModelTypes(LoginPrefs.getStoredToken(activity),seriesId))
                .setCallback(new BaseSubscriber<BaseEntity<ModelInfo>>() {
                    @Override
                    public void onSuccessResult(BaseEntity<ModelInfo> modelBaseEntity) {
                        modelInfo = modelBaseEntity.getData();
                        setListData(modelInfo.getTypes());
                    }
                })
                .subscribe());
    }
    private void setupItemClick() {
        adapter.setOnItemClickListener((itemView, item, position) -> {
            // Both earlier choosers are closed through the stack manager before branching, so
            // going back does not return to them.
            ActivityStackManager.getInstance().finishActivity(BrandsChooseActivity.class);
            ActivityStackManager.getInstance().finishActivity(SeriesChooseActivity.class);
            // An origin that matches no case only closes the two earlier screens. This one stays
            // open.
            switch (AppConfig.brandPickOrigin){
                case "requestAdvance":
                    // Carries the full chain (brand, sub-brand, series, type) to RxBus
                    // subscribers, then this screen finishes.
                    RxEntity rxEntity = new RxEntity();
                    rxEntity.setCarBrandsId(modelInfo.getCarBrandId());
                    rxEntity.setCarBrandsName(modelInfo.getCarBrandName());
                    rxEntity.setCarSubBrandId(modelInfo.getCarSubBrandId());
                    rxEntity.setCarSubBrandName(modelInfo.getCarSubBrandName());
                    rxEntity.setCarSeriesId(modelInfo.getCarSeriesId());
                    rxEntity.setCarSeriesName(modelInfo.getCarSeriesName());
                    rxEntity.setCarTypeId(item.getId());
                    rxEntity.setCarTypeName(item.getName());
                    RxBus.getInstance().post(rxEntity);
                   ActivityRouter.from(activity)
                            .finish(true)
                            .start();
                    break;
                case "issueCarSource": //车源
                    // A model with no price is not taken, and this screen stays open.
                    if (item.getPrice()==null) return;
                    ActivityRouter.from(activity)
                            .to(IssueCarActivity.class)
                            .putExtra("typeId",item.getId().intValue())
                            .putExtra("carName",modelInfo.getCarSubBrandName()+" "+modelInfo.getCarSeriesName()+" "+ item.getName())
                            .putExtra("talkPrice",item.getPrice().toString())
                            .start();
                    // Closes this screen through the stack manager after the issue screen has been
                    // started.
                    ActivityStackManager.getInstance().finishActivity(CarModelActivity.class);
                    break;
                case "issueFindCar": //找车源
                    if (item.getPrice()==null) return;
                    ActivityRouter.from(activity)
                            .to(IssueFindCarActivity.class)
                            .putExtra("carName",modelInfo.getCarSubBrandName()+" "+modelInfo.getCarSeriesName()+" "+item.getName())
                            .putExtra("typeId",item.getId().intValue())
                            .putExtra("talkPrice",item.getPrice().toString())
                            .start();
                    ActivityStackManager.getInstance().finishActivity(CarModelActivity.class);
                    break;
            }
        });
    }
    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }
    @Override
    public void onRefresh() {
        // The request takes no page argument, so both refresh and load-more fetch the whole list
        // again.
        loadModels();
    }

    @Override
    public void onLoadMore() {
        loadModels();
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public RecyclerAdapter createAdapter() {
        adapter = new ModelAdapter(R.layout.adapter_model_choose_item, null);
        return adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().finishActivity(CarModelActivity.class);
    }
}
