/*
 * Shows car brands in an indexed list and opens the series chooser for the brand the user taps.
 * Brands come from the local database, unless the last pull time stored in preferences is more
 * than 30 days old or the table is empty; in those cases they are fetched from the server,
 * flattened, saved locally, and the pull time is updated. The activity pushes itself onto
 * ActivityStackManager so that the model chooser can close it once a model is picked.
 */
package com.zenlefen.car.acts.filter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.retrofit2.adapter.HttpSubscriber;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.router.ActivityRouter;
import com.raltedor.utils.prefs.PrefsUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.BrandIndexAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseSwipeActivity;
import com.zenlefen.car.business.BrandFlattener;
import com.zenlefen.car.business.LocalDbUtils;
import com.zenlefen.car.model.AllBrands;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.BrandsEntity;
import com.zenlefen.car.utils.ActivityStackManager;
import com.zenlefen.car.utils.LoginPrefs;

import java.lang.ref.WeakReference;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

/**
 * ClassName: BrandsChooseActivity
 * Description: 车品牌选择
 */

@ContentView(R.layout.activity_brands_choose)
public class BrandsChooseActivity extends BaseSwipeActivity {

    @InjectView(R.id.indexableLayout)
    private IndexableLayout indexableLayout;

    private BrandIndexAdapter adapter;
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before setupViews, because setupViews ends in loadBrands, which may call
        // fetchBrands, and fetchBrands uses apiService.
        apiService = httpHelper.create(ApiService.class);

        toolbar.setTitleContent(R.string.choose_brand);
        setupViews();

        // Held through a WeakReference. CarModelActivity later calls
        // finishActivity(BrandsChooseActivity.class) to close this screen.
        ActivityStackManager.getInstance().push(new WeakReference<Activity>(this));
    }

    private void setupViews() {
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));

        // 为IndexableLayout设置adapter
        adapter = new BrandIndexAdapter(this);
        indexableLayout.setAdapter(adapter);
        indexableLayout.setOverlayStyle_Center();
        indexableLayout.setCompareMode(0);
        // The extra keys must match what SeriesChooseActivity reads; it reads "brandId" with
        // getStringExtra.
        adapter.setOnItemClickListener((itemView, itemPosition, groupPosition, entity) -> {
            ActivityRouter.from(activity)
                    .to(SeriesChooseActivity.class)
                    .putExtra("brandId", entity.getId())
                    .putExtra("brandName", entity.getName())
                    .start();
        });
        loadBrands();
    }
    private void loadBrands(){
        // The value is in milliseconds. 2592000 seconds is 30 days, so a pull made 31 days ago
        // gives 2678400 > 2592000 and goes to the network.
        long last = PrefsUtils.getLong(this,"latelyPullData");
        if ((System.currentTimeMillis()-last)/1000>2592000){
            // 大于一个月就重新拉新数据覆盖旧数据
            fetchBrands();
        }else {
            List<BrandsEntity> list = LocalDbUtils.getBrands(this);
            // An empty or null local table also goes to the network, so the first launch still
            // fills the list.
            if (list != null && !(list.size()==0)){
                adapter.setData(list, result -> {

                });
            }else {
                fetchBrands();
            }
        }
    }
    /**
     * Called when the cache is stale or empty, and from onRefresh. In each case it replaces both
     * the stored rows and the adapter contents.
     */
    private void fetchBrands(){
        addSubscription(ObservableRequest.Builder
                .create(apiService.listAllBrands(LoginPrefs.getStoredToken(activity)))
                .setCallback(new HttpSubscriber<BaseEntity<List<AllBrands>>>() {
                    @Override
                    public void onSuccess(BaseEntity<List<AllBrands>> brandsEntity) {
                        // Turns the grouped AllBrands response into flat BrandsEntity rows. The
                        // same list goes to the database and to the adapter.
                        List<BrandsEntity> list  = BrandFlattener.flattenBrands(brandsEntity.getData());
                        //清理旧数据
                        if (LocalDbUtils.getBrands(activity)!=null){
                            // The old rows are removed before saving, so a refresh does not leave
                            // duplicates next to the previous pull.
                            LocalDbUtils.clearTable(activity,BrandsEntity.class);
                        }
                        //新数据本地持久化
                        LocalDbUtils.saveBrandsAsync(activity,list);
                        // The time is written as soon as the async save starts. Opens within the
                        // next 30 days then read from the database.
                        PrefsUtils.putLong(activity,"latelyPullData",System.currentTimeMillis());
                        adapter.setData(list, result -> {

                        });
                    }
                })
                .subscribe());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this screen's entry from the stack manager, so it is not closed a second time
        // from there.
        ActivityStackManager.getInstance().finishActivity(BrandsChooseActivity.class);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh skips the cache age check and always fetches.
        fetchBrands();
    }
}
