/*
 * Builds the list screen on BaseActivity. super.onCreate lays the screen out, the presenter then
 * wraps its R.id.recyclerView, and every request the screen starts is counted toward a pull or
 * load-more in progress.
 */
package com.zenlefen.car.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zenlefen.car.R;

import java.util.List;

import rx.Subscription;

/**
 * A screen with a paged list ({@code R.id.recyclerView}), kept by {@link #presenter}: the screen
 * loads page {@code presenter.getPage()} in {@link #onRefresh()} / {@link #onLoadMore()} and hands the rows
 * to {@link #setListData(List)}. Only {@link #createAdapter()} must be given.
 */
public abstract class BaseRecyclerActivity extends BaseActivity implements ListPresenter.Host {

    protected ListPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, where the injector set the layout that holds
        // R.id.recyclerView.
        presenter = new ListPresenter(this, findViewById(R.id.recyclerView));
    }

    @Override
    protected void addSubscription(Subscription subscription) {
        super.addSubscription(subscription);
        // Also shown to the presenter, so a spinner or load-more started by the screen's hooks
        // ends only once this request ends.
        presenter.onRequest(subscription);
    }

    /** The rows of the page {@code presenter.getPage()}. */
    protected void setListData(List list) {
        presenter.setListData(list);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // A vertical list by default; override for a grid or another layout.
        return new LinearLayoutManager(this);
    }
}
