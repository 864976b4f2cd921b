package com.zenlefen.car.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.raltedor.a.c.b_2;
import com.zenlefen.car.R;

import java.util.List;

import rx.Subscription;

/**
 * A screen with a paged list ({@code R.id.recyclerView}), kept by {@link #presenter}: the screen
 * loads page {@code presenter.b()} in {@link #onRefresh()} / {@link #onLoadMore()} and hands the rows
 * to {@link #setListData(List)}. Only {@link #createAdapter()} must be given.
 */
public abstract class BaseRecyclerView extends BaseActivity implements ListPresenter.Host {

    protected ListPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ListPresenter(this, (RecyclerView) findViewById(R.id.recyclerView));
    }

    @Override
    protected void addSubscription(Subscription subscription) {
        super.addSubscription(subscription);
        presenter.onRequest(subscription);
    }

    /** The rows of the page {@code presenter.b()}. */
    protected void setListData(List list) {
        presenter.setListData(list);
    }

    @Override
    public abstract b_2 createAdapter();

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isEmptyViewEnabled() {
        return true;
    }

    /** The layout shown while the list is empty; 0 for none. */
    @Override
    public int getEmptyLayoutId() {
        return 0;
    }

    @Override
    public int getStartPage() {
        return 1;
    }

    /** The first page came back empty. */
    @Override
    public void onNoData() {
    }
}
