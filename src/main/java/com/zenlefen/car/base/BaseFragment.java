package com.zenlefen.car.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltedor.ioc.core.Injector;

/**
 * Base of the app's fragments: inflates the {@code @ContentView} layout and injects its views and
 * clicks.
 */
public class BaseFragment extends Fragment {

    protected BaseApplication app;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = (BaseApplication) context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return Injector.injectFragment(this, inflater, container);
    }
}
