/*
 * Pager adapter that maps each GuidePage to a fragment: the page's own fragment if it has one,
 * otherwise a new GuideImageFragment showing the page's background. As a FragmentPagerAdapter it
 * calls getItem only for positions whose fragment is not already in the fragment manager.
 */
package com.zenlefen.car.acts.guide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class GuidePagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<GuidePage> pages;

    /**
     * The activity is kept as the Context for creating fragments, and the page list is stored as
     * given rather than copied.
     */
    GuidePagerAdapter(FragmentActivity activity, List<GuidePage> pages) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to getCount() - 1, so a position past the list throws.
        GuidePage page = pages.get(position);
        if (page.fragment != null) {
            return page.fragment;
        }
        // Fragment.instantiate uses the public no-argument constructor, which is why the nested
        // class is public and static.
        GuideImageFragment fragment = (GuideImageFragment) Fragment.instantiate(context, GuideImageFragment.class.getName());
        if (page.background != null) {
            fragment.setBackground(page.background);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public static final class GuideImageFragment extends Fragment {
        /**
         * The background is held in a field set after creation, not in the fragment's arguments.
         */
        private Drawable background;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            // With no background the page is an empty ImageView.
            if (background != null) {
                imageView.setBackground(background);
            }
            return imageView;
        }

        public void setBackground(Drawable background) {
            this.background = background;
        }
    }
}
