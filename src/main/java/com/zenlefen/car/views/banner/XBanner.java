/*
 * Shows the items in datas as a paged carousel. setData copies the list and notifies the inner
 * pager adapter, which builds one centre-cropped ImageView per item and hands it to the
 * BannerAdapter to fill. Because Pages reports every page as gone, each change rebuilds all pages.
 * Auto-play is a Runnable that reposts itself on this view's message queue; startAutoPlay and
 * stopAutoPlay add and remove it. A click on a page reaches the OnItemClickListener with that
 * page's index.
 */
package com.zenlefen.car.views.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: one ImageView page per item, drawn by the BannerAdapter, turning to the next
 * page every few seconds while auto-play runs.
 */
public class XBanner<T> extends FrameLayout {

    public interface BannerAdapter<T> {
        /**
         * Called once for each page the pager builds, with the new ImageView and the item at that
         * position.
         */
        void loadBanner(XBanner banner, View view, int position, T model);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, int position);
    }

    /**
     * Milliseconds between page turns.
     */
    private static final long AUTO_PLAY_INTERVAL = 4000;

    private final ViewPager pager;
    private final List<T> datas = new ArrayList<>();
    private BannerAdapter<T> mAdapter;
    private OnItemClickListener onItemClickListener;

    /**
     * Moves one page ahead and wraps at the end: with 3 items, page 2 goes to 0. It reposts itself
     * whether or not it turned, so with 0 or 1 item it keeps running idle until stopAutoPlay.
     */
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (datas.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % datas.size(), true);
            }
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The adapter is set only once; it reads datas, mAdapter and the click listener when it
        // runs, so later setters need no re-wiring.
        pager.setAdapter(new Pages());
    }

    /**
     * Copies the items, so later edits to the caller's list don't reach the banner; null empties
     * the banner.
     */
    public void setData(List<T> data) {
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
        pager.getAdapter().notifyDataSetChanged();
        // Jumps back to the first page without animation, so an old index past the new end isn't
        // kept.
        pager.setCurrentItem(0, false);
    }

    public List<T> getDatas() {
        // Returns the internal list itself, not a copy; edits made through it reach the pager only
        // at the next notify, such as a setData.
        return datas;
    }

    /**
     * Read only when a page is built, so pages built before this call stay unfilled until they are
     * rebuilt.
     */
    public void setmAdapter(BannerAdapter<T> adapter) {
        this.mAdapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void startAutoPlay() {
        // Removing the task first keeps a single chain of posts, so calling start twice doesn't
        // double the turning speed.
        stopAutoPlay();
        postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
    }

    public void stopAutoPlay() {
        removeCallbacks(autoPlayTask);
    }

    private class Pages extends PagerAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The position is captured when the page is built; because every change rebuilds the
            // pages, it always matches the current data.
            view.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(XBanner.this, position);
                }
            });
            if (mAdapter != null) {
                mAdapter.loadBanner(XBanner.this, view, position, datas.get(position));
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged destroys and rebuilds all
            // pages instead of keeping pages built for old data.
            return POSITION_NONE;
        }
    }
}
