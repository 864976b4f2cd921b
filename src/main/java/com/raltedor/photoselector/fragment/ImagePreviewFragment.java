/*
 * Full-screen swipe preview of a list of image paths that starts at a chosen index. The image list
 * and start position come from a serialized PhotoPreviewConfig in the arguments. onCreate builds
 * the PhotoPagerAdapter over that list, and onCreateView attaches it to the ViewPager. updateData
 * later replaces the list contents in place and jumps to a new page. onDestroy releases the list,
 * the config and the adapter binding.
 */
package com.raltedor.photoselector.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltedor.photoselector.R;
import com.raltedor.photoselector.adapter.PhotoPagerAdapter;
import com.raltedor.photoselector.config.PhotoPreviewConfig;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewFragment extends Fragment {

    /**
     * Index of the page shown first; stays 0 when there is no config.
     */
    private int showPosition = 0;
    private PhotoPagerAdapter adapter;
    private ViewPager viewPager;
    private ArrayList<String> selectedImages;

    private PhotoPreviewConfig previewConfig;

    public static ImagePreviewFragment newInstance(PhotoPreviewConfig config) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("preview_config", config);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs onCreate and onCreateView to have run and onDestroy not yet, since both selectedImages
     * and viewPager are dereferenced. Clearing and refilling, rather than reassigning, keeps the
     * same list object that was handed to PhotoPagerAdapter.
     */
    public void updateData(List<String> images, int showPosition) {
        selectedImages.clear();
        selectedImages.addAll(images);

        this.showPosition = showPosition;
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        viewPager.setCurrentItem(showPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedImages = new ArrayList<>();

        if (getArguments() != null) {
            previewConfig = (PhotoPreviewConfig) getArguments().getSerializable("preview_config");
            selectedImages.clear();
            if (previewConfig != null) {
                // The config's own list replaces the fresh one, so the adapter built below and
                // updateData work on the config's list object.
                selectedImages = previewConfig.getSelectedImages();
                showPosition = previewConfig.getShowPositionPhoto();
            }
        }

        adapter = new PhotoPagerAdapter(selectedImages);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selector_picker_fragment_image_pager, container, false);
        viewPager = view.findViewById(R.id.vp_photos);

        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(showPosition);

        // Keeps up to five pages on each side of the current one alive, so nearby images are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(5);

        return view;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Only valid after onCreateView has set viewPager.
     */
    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    public PhotoPagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, getSelectedImages returns null and updateData would fail, so neither may be
        // called on a destroyed fragment.
        selectedImages.clear();
        selectedImages = null;
        previewConfig = null;
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }
}
