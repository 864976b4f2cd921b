/*
 * Wraps a scrolling view in a SwipeRefreshLayout and tracks when the requests behind a refresh
 * have ended. The constructor finds the outermost scroll view around the given view and puts the
 * layout in its place in the parent, with a frame in between. run() records the requests add()
 * receives while an action runs, then polls them on the layout's handler until all are
 * unsubscribed and calls the end callback. Everything runs on the UI thread.
 */
package com.zenlefen.car.base;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Pull to refresh put around a screen's scrolling view (the outermost scroll view holding it):
 * the view moves into {@link #frame}, which the {@link #layout} holds in the view's old place. An
 * action run through {@link #run} counts as ended once every request added meanwhile has ended.
 */
final class SwipeRefresh {

    /**
     * Interval between checks of whether the recorded requests have ended.
     */
    private static final long POLL_MILLIS = 100;

    final SwipeRefreshLayout layout;
    /** Holds the scrolling view; the list screens add their empty view to it. */
    final FrameLayout frame;
    /** The view that scrolls: the given view, or the outermost scroll view around it. */
    final View target;

    /** The requests added while an action runs; null between actions. */
    private List<Subscription> started;

    SwipeRefresh(View scrolling) {
        View outermost = scrolling;
        // Walks every ancestor and keeps the last scroll view seen. For a RecyclerView inside a
        // NestedScrollView inside a ScrollView, the ScrollView becomes the target.
        for (ViewParent parent = scrolling.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView) {
                outermost = (View) parent;
            }
        }
        target = outermost;
        Context context = target.getContext();
        frame = new FrameLayout(context);
        layout = new SwipeRefreshLayout(context);
        // A pull starts only when the target itself cannot scroll up, not a child list inside it.
        layout.setOnChildScrollUpCallback((swipe, child) -> target.canScrollVertically(-1));
        ViewGroup parent = (ViewGroup) target.getParent();
        // With no parent, nothing is put in place; the caller must use replacement() to put the
        // layout into the tree.
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeViewAt(index);
            // Same index and layout params, so the layout takes the target's place and size among
            // its siblings.
            parent.addView(layout, index, params);
        }
        // Needs the target detached from its old parent, which the removeViewAt above does.
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The first scrolling view in the tree, parents before children; null if there is none. */
    static View findScrolling(View view) {
        if (view instanceof ScrollView || view instanceof NestedScrollView
                || view instanceof RecyclerView || view instanceof AbsListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrolling(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The layout in place of the view if the view was the one put inside it, else the view. */
    View replacement(View view) {
        return view == target ? layout : view;
    }

    /** Runs the action, then calls ended once the requests it added have ended. */
    void run(Runnable action, Runnable ended) {
        List<Subscription> requests = new ArrayList<>();
        // Requests are recorded only while the action runs on this thread. Anything the action
        // starts later, in a callback, is not counted.
        started = requests;
        action.run();
        started = null;
        // With no recorded requests, ended runs straight away.
        whenEnded(requests, ended);
    }

    /** A request the screen started; counted when an action is running. */
    void add(Subscription request) {
        if (started != null) {
            started.add(request);
        }
    }

    /** A request has ended (completed, failed or cancelled) once it is unsubscribed. */
    private void whenEnded(List<Subscription> requests, Runnable ended) {
        for (Subscription request : requests) {
            if (!request.isUnsubscribed()) {
                // Retries after POLL_MILLIS and checks the whole list again. The polling stops
                // only when every request is unsubscribed, and never ends while one stays
                // subscribed.
                layout.postDelayed(() -> whenEnded(requests, ended), POLL_MILLIS);
                return;
            }
        }
        ended.run();
    }
}
