/*
 * Adds pull to refresh to any screen. After the layout is set, the first scrolling view under the
 * content, or else the layout root, gets a swipe layout around it. A pull runs onRefresh, and the
 * requests that onRefresh adds keep the spinner up until they have all ended.
 */
package com.zenlefen.car.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import rx.Subscription;

/**
 * A screen that reloads on a pull down: the pull calls {@link #onRefresh()}, and the spinner stops
 * when the requests that started have ended.
 */
public class BaseSwipeActivity extends BaseActivity {

    private SwipeRefresh swipeRefresh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup content = findViewById(android.R.id.content);
        View scrolling = SwipeRefresh.findScrolling(content);
        // With no scrolling view found, the content's first child, the screen's layout root, is
        // wrapped.
        swipeRefresh = new SwipeRefresh(scrolling != null ? scrolling : content.getChildAt(0));
        swipeRefresh.layout.setOnRefreshListener(() ->
                swipeRefresh.run(this::onRefresh, () -> swipeRefresh.layout.setRefreshing(false)));
    }

    @Override
    protected void addSubscription(Subscription subscription) {
        super.addSubscription(subscription);
        // Counted only during a pull; at other times SwipeRefresh ignores it.
        swipeRefresh.add(subscription);
    }

    /** The pull down: reload the screen's data. */
    public void onRefresh() {
    }
}
