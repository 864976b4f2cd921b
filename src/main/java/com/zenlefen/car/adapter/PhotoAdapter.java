/*
 * Shows photo paths in a RecyclerView grid with two view types: photo cells loaded through Glide
 * and one unbound add cell after the last photo. getItemCount and getItemViewType apply the same
 * showAdd and maxCount test, so the add slot is counted exactly when its position reports
 * TYPE_ADD. The path list is held by reference, so changes made to it show after the adapter is
 * notified.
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

import java.io.File;
import java.util.ArrayList;

/**
 * Photo grid over local paths or http URLs, with an optional trailing "add" cell. The add cell
 * appears only while showAdd is set and fewer than maxCount photos are held; read-only screens pass
 * showAdd false.
 */
public class PhotoAdapter extends RecyclerView.Adapter {
    /**
     * Public so callers can compare getItemViewType results against it.
     */
    public static final int TYPE_ADD = 1;
    private static final int TYPE_PHOTO = 2;

    private boolean showAdd = true;
    private ArrayList<String> photoPaths;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The default of 9 is overwritten by every constructor, all of which pass a limit.
     */
    private int maxCount = 9;

    /**
     * Shows the add cell, with the limit given by the caller.
     */
    public PhotoAdapter(Context context, ArrayList<String> photoPaths, int maxCount) {
        this(context, photoPaths, true, maxCount);
    }

    /**
     * Keeps the limit of 9 photos.
     */
    public PhotoAdapter(Context context, ArrayList<String> photoPaths, boolean showAdd) {
        this(context, photoPaths, showAdd, 9);
    }

    /**
     * The inflater is taken once from this context and reused for every cell.
     */
    public PhotoAdapter(Context context, ArrayList<String> photoPaths, boolean showAdd, int maxCount) {
        this.photoPaths = photoPaths;
        this.context = context;
        this.showAdd = showAdd;
        this.maxCount = maxCount;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Every type other than TYPE_ADD gets the photo layout.
        if (viewType == TYPE_ADD) {
            itemView = inflater.inflate(R.layout.photo_item_add, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.selector_item_photo, parent, false);
        }
        return new PhotoViewHolder(itemView);
    }

    /**
     * Only photo cells are bound; the add cell keeps its inflated layout unchanged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_PHOTO) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            // Photo positions are always below photoPaths.size(), because the only extra slot is
            // the add cell.
            String path = photoPaths.get(position);
            // Any path starting with "http", https included, is parsed as a URL; anything else is
            // a file path, e.g. "/sdcard/a.jpg" becomes a file Uri.
            Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
            // When ActivityUtils reports the view's activity as not alive, no load starts and the
            // cell keeps whatever image it held.
            if (ActivityUtils.isActivityAlive(photoHolder.photoView.getContext())) {
                RequestOptions options = new RequestOptions();
                options.centerCrop().placeholder(R.drawable.selector_ic_photo_black_48dp)
                        .error(R.drawable.selector_ic_broken_image_black_48dp);
                // thumbnail(0.1f) first shows a one-tenth-size version of the same image while the
                // full one loads.
                Glide.with(context)
                        .load(uri)
                        .apply(options)
                        .thumbnail(0.1f)
                        .into(photoHolder.photoView);
            }
        }
    }

    /**
     * With maxCount 9: 3 photos give 4 items (3 photos plus the add cell), 9 photos give 9.
     */
    @Override
    public int getItemCount() {
        // With maxCount 9, 9 photos get no add slot; once the list is at or past the limit the
        // count is just its size.
        if (showAdd && photoPaths.size() < maxCount) {
            return photoPaths.size() + 1;
        }
        return photoPaths.size();
    }

    /**
     * The add cell is the slot just past the last photo.
     */
    @Override
    public int getItemViewType(int position) {
        // position < maxCount mirrors the size < maxCount test in getItemCount, so both methods
        // agree on when the add slot exists.
        if (showAdd && position == photoPaths.size() && position < maxCount) {
            return TYPE_ADD;
        }
        return TYPE_PHOTO;
    }

    /**
     * One holder class serves both layouts; photoView is read only for photo cells.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_photo);
            // The selection overlay from the shared photo layout is hidden, since this grid never
            // marks photos as selected.
            View selectedView = itemView.findViewById(R.id.v_selected);
            if (selectedView != null) {
                selectedView.setVisibility(View.GONE);
            }
        }
    }
}
