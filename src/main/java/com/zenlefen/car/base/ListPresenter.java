/*
 * Drives a paged RecyclerView. The constructor takes the adapter, layout manager and decoration
 * from the host, wraps the list in a SwipeRefresh and watches scrolling. A pull resets the page
 * and asks the host to reload. Reaching the bottom raises the page and asks for more. Requests the
 * host starts meanwhile go through onRequest and decide when the spinner or load-more ends.
 * setListData then compares the page with the start page to choose between replacing the list and
 * adding to it.
 */
package com.zenlefen.car.base;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.raltedor.adapter.recycler.RecyclerAdapter;

import java.util.List;

import rx.Subscription;

/**
 * The paged list of a list screen ({@link BaseRecyclerActivity}, {@link BaseRecyclerFragment}): sets the
 * RecyclerView up from the screen's hooks and keeps the page number. Pulling down goes back to the
 * first page and calls {@link Host#onRefresh()}; scrolling to the end (when paging is on) goes to the
 * next page and calls {@link Host#onLoadMore()}. The screen hands each page's rows to
 * {@link #setListData(List)}.
 */
public class ListPresenter {

    /** The hooks of a list screen; only the adapter and the layout manager have no default. */
    public interface Host {
        RecyclerAdapter createAdapter();

        RecyclerView.LayoutManager createLayoutManager();

        default RecyclerView.ItemDecoration createItemDecoration() {
            return null;
        }

        /** Load page {@code presenter.getPage()} after a pull down (the page is back at the first). */
        default void onRefresh() {
        }

        /** Load page {@code presenter.getPage()} (the next one) when scrolled to the end. */
        default void onLoadMore() {
        }

        /** Whether scrolling to the end loads the next page. */
        default boolean isPagingEnabled() {
            return false;
        }

        default boolean isSwipeEnabled() {
            return true;
        }

        default boolean isEmptyViewEnabled() {
            return true;
        }

        /** The layout shown while the list is empty; 0 for none. */
        default int getEmptyLayoutId() {
            return 0;
        }

        /**
         * The number a refresh goes back to. setListData treats any page equal to it as a first
         * page.
         */
        default int getStartPage() {
            return 1;
        }

        /** The first page came back empty. */
        default void onNoData() {
        }
    }

    /** The rows of the list. */
    public class Rows {
        /** The adapter's own list: edit it in place, then notify through {@link #getAdapter()}. */
        public List getList() {
            return adapter.getData();
        }
    }

    private final Host host;
    private final RecyclerAdapter adapter;
    private final Rows rows = new Rows();
    private final SwipeRefresh swipeRefresh;
    private View emptyView;
    /**
     * Raised before onLoadMore runs and put back in setListData when a later page is empty.
     */
    private int page;
    /**
     * Set while a load-more's requests are running, so repeated scroll events don't start another
     * one.
     */
    private boolean loadingMore;
    /** A later page came back empty: no more loading until the next refresh. */
    private boolean noMore;

    ListPresenter(Host host, RecyclerView list) {
        this.host = host;
        // The hooks are called from the constructor, so the host must answer them before its own
        // constructor or onCreate has finished.
        adapter = host.createAdapter();
        list.setLayoutManager(host.createLayoutManager());
        RecyclerView.ItemDecoration decoration = host.createItemDecoration();
        if (decoration != null) {
            list.addItemDecoration(decoration);
        }
        list.setAdapter(adapter);
        page = host.getStartPage();

        swipeRefresh = new SwipeRefresh(list);
        // A screen that returns false still has the wrapper and the empty view, but cannot be
        // pulled.
        swipeRefresh.layout.setEnabled(host.isSwipeEnabled());
        swipeRefresh.layout.setOnRefreshListener(this::refresh);
        if (host.isEmptyViewEnabled() && host.getEmptyLayoutId() != 0) {
            // Inflated against the frame for its layout params, then added over the list and
            // hidden until setListData finds no rows.
            emptyView = LayoutInflater.from(list.getContext()).inflate(host.getEmptyLayoutId(), swipeRefresh.frame, false);
            emptyView.setVisibility(View.GONE);
            swipeRefresh.frame.addView(emptyView);
        }

        // The target may be an outer scroll view holding the list, so scrolling is watched on
        // whichever view actually scrolls.
        View target = swipeRefresh.target;
        if (target instanceof RecyclerView) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls count, and only when the list cannot scroll down any
                    // further.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        } else if (target instanceof NestedScrollView) {
            ((NestedScrollView) target).setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                    (view, x, y, oldX, oldY) -> {
                        // For a list inside a NestedScrollView, the bottom of the outer view
                        // counts as the end.
                        if (y > oldY && !view.canScrollVertically(1)) {
                            loadMore();
                        }
                    });
        }
    }

    /** Back to the first page. */
    public void resetPage() {
        page = host.getStartPage();
        noMore = false;
    }

    /** The page to load. */
    public int getPage() {
        return page;
    }

    public Rows getRows() {
        return rows;
    }

    /** The list's adapter. */
    public RecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * A page's rows: the first page replaces the list, a later one is added to it (an empty later
     * page ends the paging).
     */
    @SuppressWarnings("unchecked")
    void setListData(List list) {
        // Example with start page 1: page 1 replaces the rows. If page 3 comes back empty, page
        // drops back to 2 and noMore stops paging until resetPage.
        if (page == host.getStartPage()) {
            adapter.setData(list);
            if (adapter.getItemCount() == 0) {
                // Checked after setData, so it fires whenever the first page leaves the adapter
                // empty, on a refresh as much as on the first load.
                host.onNoData();
            }
        } else if (list == null || list.isEmpty()) {
            page--;
            noMore = true;
        } else {
            adapter.addData(list);
        }
        if (emptyView != null) {
            // Follows the adapter's count after every page, so an empty first page shows it and
            // any rows hide it.
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** A request of the screen: a refresh or load more in progress ends when its requests end. */
    void onRequest(Subscription request) {
        swipeRefresh.add(request);
    }

    /** The view to use in place of the screen's layout root (changed if the list was that root). */
    View replacement(View root) {
        return swipeRefresh.replacement(root);
    }

    private void refresh() {
        // The page goes back before onRefresh, so the host reads the start page and setListData
        // replaces the rows.
        resetPage();
        swipeRefresh.run(host::onRefresh, () -> swipeRefresh.layout.setRefreshing(false));
    }

    private void loadMore() {
        // No load-more while paging is off, one is running, the last page was empty, or a pull is
        // running, since a pull reloads from the start.
        if (!host.isPagingEnabled() || loadingMore || noMore || swipeRefresh.layout.isRefreshing()) {
            return;
        }
        loadingMore = true;
        // Raised first, so the host reads the next page number in onLoadMore.
        page++;
        // Cleared once the requests started by onLoadMore end, and at once if it starts none.
        swipeRefresh.run(host::onLoadMore, () -> loadingMore = false);
    }
}
