/*
 * Shows UploadModel photos in a RecyclerView grid with a trailing add cell, using the same layouts
 * and Glide loading as PhotoAdapter but over models whose getPhotoUrl() holds a local path or an
 * http URL. onCreateViewHolder and onBindViewHolder hand off to the public createHolder and
 * bindHolder, while getItemCount and getItemViewType together decide where the add slot sits.
 * showAdd starts true and the one constructor leaves it so.
 */
package com.zenlefen.car.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltedor.photoselector.util.ActivityUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.model.UploadModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Photo grid with an optional trailing "add" cell. The add cell appears only while showAdd is set
 * and fewer than maxCount photos are held.
 */
public class UploadPhotoAdapter extends RecyclerView.Adapter{
    public static final int TYPE_ADD = 1;
    private static final int TYPE_PHOTO = 2;

    private boolean showAdd = true;
    /**
     * Held by reference, so the caller's list is the one shown.
     */
    private ArrayList<UploadModel> uploads;
    private Context context;
    private LayoutInflater inflater;
    private int maxCount;

    /**
     * Takes only the limit; showAdd keeps its initial true.
     */
    public UploadPhotoAdapter(Context context, ArrayList<UploadModel> images,
                        int maxCount) {
        this.uploads = images;
        this.context = context;
        this.maxCount = maxCount;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made, and it always
        // returns PhotoViewHolder.
        bindHolder((PhotoViewHolder) holder, position);
    }

    /**
     * Example with maxCount 9: 3 photos give 4 items (3 photos plus the add cell), while 9 photos
     * give exactly 9 and the add cell disappears.
     */
    @Override
    public int getItemCount() {
        if (showAdd) {
            // Only a list of exactly maxCount drops the add slot; with 3 of 9 the count is 4.
            if (uploads.size() == maxCount) {
                return uploads.size();
            } else {
                return uploads.size() + 1;
            }
        } else {
            return uploads.size();
        }

    }

    /**
     * The add cell is always the slot just past the last photo, so every position below
     * uploads.size() is a photo.
     */
    @Override
    public int getItemViewType(int position) {
        if (showAdd) {
            // The position != maxCount test agrees with getItemCount: a list of exactly maxCount
            // items has no slot at that position, and otherwise the slot at uploads.size() is the
            // add cell.
            if (position == uploads.size() && position != maxCount) {
                return TYPE_ADD;
            } else {
                return TYPE_PHOTO;
            }
        } else {
            return TYPE_PHOTO;
        }
    }

    public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // With showAdd false, every view type gets the photo layout.
        if (showAdd) {
            switch (viewType) {
                case TYPE_ADD:
                    itemView = inflater.inflate(R.layout.photo_item_add, parent, false);
                    break;
                // Only TYPE_ADD and TYPE_PHOTO come here, as getItemViewType returns nothing else.
                case TYPE_PHOTO:
                    itemView = inflater.inflate(R.layout.selector_item_photo, parent, false);
                    break;
            }
        } else {
            itemView = inflater.inflate(R.layout.selector_item_photo, parent, false);
        }
        return new PhotoViewHolder(itemView);
    }

    /**
     * Only photo cells are bound; the add cell keeps its inflated layout unchanged.
     */
    public void bindHolder(final PhotoViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_PHOTO) {

            // Paths starting with "http" load as remote URIs; anything else is treated as a local
            // file path.
            Uri uri = uploads.get(position).getPhotoUrl().startsWith("http") ? Uri.parse(uploads.get(position).getPhotoUrl()) : Uri.fromFile(new File(uploads.get(position).getPhotoUrl()));

            // Skips the load once the view's activity is no longer alive, so no image request
            // starts for a finished screen.
            if (ActivityUtils.isActivityAlive(holder.photoView.getContext())) {
                // Centre-crop fills the cell; the photo icon shows until the load ends, and the
                // broken-image icon replaces it on failure.
                RequestOptions options = new RequestOptions();
                options.centerCrop().placeholder(R.drawable.selector_ic_photo_black_48dp)
                        .error(R.drawable.selector_ic_broken_image_black_48dp);

                // Loads with the adapter's context, while the alive check above uses the cell
                // view's context.
                Glide.with(context)
                        .load(uri) //加载url
                        .apply(options) //options参数
                        .thumbnail(0.1f) //0-1  缩放比例
                        .into(holder.photoView); //要加载到的控件

            }
        }
    }

    /**
     * One holder serves both layouts. The selection overlay is hidden whenever the layout has one,
     * since this grid never marks photos as selected.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private View selectedView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so each bind reuses the view without searching again.
            photoView = itemView.findViewById(R.id.iv_photo);
            selectedView = itemView.findViewById(R.id.v_selected);
            if (selectedView != null) {
                selectedView.setVisibility(View.GONE);
            }
        }

    }
}
