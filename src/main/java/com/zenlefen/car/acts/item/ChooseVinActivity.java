/*
 * Lets the user search vehicle identification numbers in stock and returns the chosen one to the
 * caller. onCreate creates the service, sets the title and the hint, and calls setUpSearch.
 * setUpSearch wires the keyboard search action and row taps, then loads the first page without a
 * keyword. A search stores the typed text, resets the presenter's page and reloads. Refresh and
 * load-more reuse the stored keyword. Pages hold twenty entries, and a tap returns result code 773
 * with the item under the extra "vin".
 */
package com.zenlefen.car.acts.item;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.retrofit2.adapter.ObservableRequest;
import com.raltedor.utils.common.KeyboardUtils;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.ChooseVinAdapter;
import com.zenlefen.car.api.ApiService;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.BaseSubscriber;
import com.zenlefen.car.model.BaseEntity;
import com.zenlefen.car.model.ChooseVinEntity;
import com.zenlefen.car.model.PageEntity;
import com.zenlefen.car.utils.LoginPrefs;

/**
 * @desc 选择车架号
 */
@ContentView(R.layout.activity_choose_search)
public class ChooseVinActivity extends BaseRecyclerActivity {
    /**
     * Injected search field from the shared search layout, and it is used right after
     * super.onCreate.
     */
    @InjectView(R.id.searchEt)
    private EditText searchEditText;

    private ApiService vinService;
    private ChooseVinAdapter vinAdapter;
    /**
     * Null for the first load, so that request carries no keyword. Afterwards it holds the text
     * from the last search action and does not follow later typing.
     */
    private String keyword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be set before setUpSearch, because the first VIN request goes out from there.
        vinService = httpHelper.create(ApiService.class);

        toolbar.setTitleContent("选择车架号");
        searchEditText.setHint("搜索车架号");
        setUpSearch();
    }

    private void setUpSearch() {
        // Only IME_ACTION_SEARCH starts a query, and other editor actions fall through with false.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Hides the keyboard, then captures the field's text once so that later pages of
                // this search use the same keyword.
                KeyboardUtils.hideSoftInput(activity, v);
                keyword = TextBinder.getText(searchEditText);
                // This must stay before loadVins, which reads presenter.getPage() when it builds the
                // request.
                presenter.resetPage();
                loadVins();
                return true;
            }
            return false;
        });
        // The chosen entry is returned as extra "vin" with result 773. This code is distinct from
        // the 771 and 772 used by the other pickers.
        vinAdapter.setOnItemClickListener((v, item, position) -> com.raltedor.utils.router.ActivityRouter.from(activity)
                .finish(true)
                .setResult(773)
                .putExtra("vin", item)
                .start());
        loadVins();
    }

    private void loadVins() {
        // listStockVins takes the token, the presenter's current page, a page size of 20 and the
        // keyword. Page 2 of a search, for instance, covers entries 21 to 40.
        addSubscription(ObservableRequest.Builder.create(vinService
                .listStockVins(LoginPrefs.getStoredToken(activity), presenter.getPage(), 20, keyword))
                .setCallback(new BaseSubscriber() {
                    @Override
                    public void onSuccessResult(Object o) {
                        onDataLoaded((BaseEntity<PageEntity<ChooseVinEntity>>) o);
                    }

                    public void onDataLoaded(BaseEntity<PageEntity<ChooseVinEntity>> loadMoneyBaseEntity) {
                        PageEntity<ChooseVinEntity> orderEntityPageEntity = loadMoneyBaseEntity.getData();

                        // The page wrapper is unwrapped, and only its rows go to the list.
                        setListData(orderEntityPageEntity.getData());
                    }
                })
                .subscribe());
    }

    @Override
    public void onRefresh() {
        // Sends the stored keyword again. The page is reset only by a new search action.
        loadVins();
    }

    /**
     * This sends the same request as onRefresh, including the last submitted keyword.
     */
    @Override
    public void onLoadMore() {
        loadVins();
    }

    @Override
    public com.raltedor.adapter.recycler.RecyclerAdapter createAdapter() {
        vinAdapter = new ChooseVinAdapter(R.layout.adapter_choose_search, null);
        return vinAdapter;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public boolean isPagingEnabled() {
        // Enables paging, so load-more fetches further pages of the current search.
        return true;
    }
}
