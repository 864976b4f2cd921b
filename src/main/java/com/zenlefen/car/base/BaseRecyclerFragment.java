/*
 * Fragment form of the list screen. onCreate gets the Retrofit used to build the API services.
 * onCreateView inflates the layout through BaseFragment, wraps R.id.recyclerView in a presenter
 * and returns the view that must now serve as the root. Each request goes both to the fragment's
 * set, which cancels it on destroy, and to the presenter, which ends the pull or load-more it
 * belongs to.
 */
package com.zenlefen.car.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltedor.retrofit2.manager.RetrofitManager;
import com.zenlefen.car.R;

import java.util.List;

import retrofit2.Retrofit;
import rx.Subscription;

/**
 * A fragment with a paged list ({@code R.id.recyclerView}), as {@link BaseRecyclerActivity}: the list is
 * set up (and {@link #createAdapter()} called) when the view is created. Nothing is loaded here; the
 * fragment loads its pages itself.
 */
public abstract class BaseRecyclerFragment extends BaseFragment implements ListPresenter.Host {

    /** Creates the API services: {@code httpHelper.create(ApiService.class)}. */
    protected Retrofit httpHelper;
    protected ListPresenter presenter;
    protected RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate, before the view exists, so subclasses can start requests from
        // onCreateView on.
        httpHelper = RetrofitManager.getInstance().getRetrofit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = root.findViewById(R.id.recyclerView);
        presenter = new ListPresenter(this, recyclerView);
        // If the list was the layout's root, the swipe layout wrapped around it becomes the root.
        // Returning root itself would give back a view that now sits inside that layout.
        return presenter.replacement(root);
    }

    /** Keeps the request until the fragment is destroyed, when it is cancelled; the list follows it. */
    @Override
    protected void addSubscription(Subscription subscription) {
        super.addSubscription(subscription);
        // Needs onCreateView to have run, since the presenter is created there.
        presenter.onRequest(subscription);
    }

    /** The activity, or the application while the fragment is detached. */
    protected Context getSafeContext() {
        Activity activity = getActivity();
        // Falls back to the application object, so code that runs after detach, such as a late
        // request result, still has a Context.
        return activity != null ? activity : BaseApplication.instance;
    }

    /** The rows of the page {@code presenter.getPage()}. */
    protected void setListData(List list) {
        presenter.setListData(list);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Uses getActivity(), which is set while the view is being created.
        return new LinearLayoutManager(getActivity());
    }
}
