/*
 * Base for fragments. onAttach keeps the application, and onCreateView lets the injector inflate
 * and bind the layout. Requests passed to addSubscription run until onDestroy cancels them
 * together.
 */
package com.zenlefen.car.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltedor.ioc.core.Injector;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's fragments: inflates the {@code @ContentView} layout and injects its views and
 * clicks, and holds the fragment's subscriptions (cancelled when it is destroyed).
 */
public class BaseFragment extends Fragment {

    protected BaseApplication app;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from the context given on attach, because getActivity() is not needed for it.
        app = (BaseApplication) context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The injector inflates the layout and binds the fields. Subclasses use the returned view
        // as their root.
        return Injector.injectFragment(this, inflater, container);
    }

    @Override
    public void onDestroy() {
        // Cancelled in onDestroy rather than onDestroyView, so a request still running when the
        // view is torn down goes on until the fragment itself is destroyed.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    /** Keeps the subscription until the fragment is destroyed, when it is cancelled. */
    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }
}
