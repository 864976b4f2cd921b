/*
 * Builds one ImageView per page on demand and loads it with Glide from a URI chosen by the path's
 * prefix. The view is removed when the pager drops the page.
 */
package com.raltedor.photoselector.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raltedor.photoselector.R;
import com.raltedor.photoselector.listener.OnImageLongClickListener;
import com.raltedor.photoselector.util.ActivityUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * One full-size image a page, from a local path or an http address. The adapter pages through the
 * list it was given (not a copy), so removing a path and calling notifyDataSetChanged removes its
 * page. A long press on an image hands it to the image-load listener.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * The caller's own list, read live by getCount and instantiateItem.
     */
    private final ArrayList<String> paths;
    private OnImageLongClickListener onImageLongClickListener;

    public PhotoPagerAdapter(ArrayList<String> paths) {
        this.paths = paths;
    }

    public void setOnImageLongClickListener(OnImageLongClickListener listener) {
        this.onImageLongClickListener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundResource(R.color.selector_pager_bg);
        // Position and path are fixed when the page is built; a rebuild after notifyDataSetChanged
        // picks up new ones.
        final String path = paths.get(position);
        if (ActivityUtils.isActivityAlive(container.getContext())) {
            Glide.with(container.getContext())
                    .load(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)))
                    .into(imageView);
        }
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, so the long press is not consumed.
                return onImageLongClickListener != null && onImageLongClickListener.onImageLongClick(position, imageView, path);
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so deletions and undos show at once.
     */
    @Override
    public int getItemPosition(Object object) {
        // The cost is that every page reloads its image on each change.
        return POSITION_NONE;
    }
}
