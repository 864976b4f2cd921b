/*
 * Search entry screen for find-car demands: the user types a keyword or taps a stored one, and
 * openResults launches FindListActivity with it under "parameter". The keyword field is written by
 * the editor search action, the search button and history-row clicks, and only openResults reads
 * it. Stored find-search history fills this activity's own recycler list through setListData. That
 * list is reloaded on every onResume and after the history is cleared, and the history section is
 * hidden when nothing is stored.
 */
package com.zenlefen.car.acts.search;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.raltedor.adapter.recycler.RecyclerAdapter;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.common.KeyboardUtils;
import com.raltedor.utils.router.ActivityRouter;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.adapter.SearchFindHistoryAdapter;
import com.zenlefen.car.base.BaseRecyclerActivity;
import com.zenlefen.car.business.SearchHistoryDao;
import com.zenlefen.car.model.SearchFindHistoryEntity;

import java.util.List;

@ContentView(R.layout.activity_find_search)
public class FindSearchActivity extends BaseRecyclerActivity {

    // 搜索输入框
    @InjectView(R.id.searchEt)
    private EditText searchInput;

    // 历史记录布局
    @InjectView(R.id.hiddenRL)
    private RelativeLayout historyLayout;

    /**
     * Assigned in createAdapter; bindListeners attaches the row-click handler to it, so
     * createAdapter must have run before onCreate reaches bindListeners.
     */
    private SearchFindHistoryAdapter historyAdapter;

    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, rather than once in onCreate, picks up keywords that FindListActivity
        // saved while the user was on the results screen.
        showSearchHistory();
    }

    private void showSearchHistory() {
        List<SearchFindHistoryEntity> searchHistories = SearchHistoryDao.queryFindHistory(activity);
        // Null and empty both hide the section, but the list, possibly null, is still passed to
        // setListData.
        if (searchHistories == null || searchHistories.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
        }
        setListData(searchHistories);
    }

    private void bindListeners() {
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard search action is consumed; other actions return false and are left
            // to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(activity, v);
                // The text is not checked, so an empty keyword still opens the results screen,
                // which then skips saving history.
                keyword = TextBinder.getText(searchInput);
                openResults();
                return true;
            }
            return false;
        });

        historyAdapter.setOnItemClickListener((view, item, position) -> {
            // Re-running a stored search reuses its exact text.
            keyword = item.getSearchContent();
            openResults();
        });
    }

    private void openResults() {
        ActivityRouter.from(this)
                .to(FindListActivity.class)
                .putExtra("parameter", keyword)
                .start();
    }

    @OnClick(R.id.search_btn)
    private void onSearchClick(View v) {
        KeyboardUtils.hideSoftInput(activity, v);
        keyword = TextBinder.getText(searchInput);
        openResults();
    }

    @OnClick(R.id.back_iv)
    private void onBackClick(View v) {
        onToolbarBack();
    }

    @OnClick(R.id.btnDeleteall)
    private void onClearHistoryClick(View v) {
        // Nothing is deleted until the user confirms in this dialog.
        new MaterialDialog.Builder(this)
                .content("确定删除全部历史记录")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.app_orange)
                .negativeColorRes(R.color.black)
                .onAny((dialog, action) -> {
                    // Only the positive button clears the table; any other action leaves it
                    // unchanged.
                    if (action == DialogAction.POSITIVE) {
                        SearchHistoryDao.clearTable(activity, SearchFindHistoryEntity.class);
                        // Re-querying after the clear hides the history section once the table is
                        // empty.
                        showSearchHistory();
                    }
                }).show();
    }

    /**
     * Left empty because the history list is not paged.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public RecyclerAdapter createAdapter() {
        historyAdapter = new SearchFindHistoryAdapter(R.layout.adapter_history, null);
        return historyAdapter;
    }

    @Override
    public int getStartPage() {
        // Pages are counted from 0 on this screen.
        return 0;
    }

}
