/*
 * Guide page with an entry button that calls enterApp on the hosting activity; the cast assumes
 * that host is a GuideActivity and throws otherwise.
 */
package com.zenlefen.car.acts.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlefen.car.GuideActivity;
import com.zenlefen.car.R;

public class GuideEntryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, null);
        view.findViewById(R.id.btn_entry).setOnClickListener(v -> {
            ((GuideActivity) getActivity()).enterApp();
        });
        return view;
    }
}
