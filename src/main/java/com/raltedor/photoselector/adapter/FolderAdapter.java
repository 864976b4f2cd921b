/*
 * Adapts a list of PhotoDirectory into list rows, reusing recycled row views and loading each
 * cover centre-cropped with Glide.
 */
package com.raltedor.photoselector.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltedor.photoselector.R;
import com.raltedor.photoselector.model.PhotoDirectory;
import com.raltedor.photoselector.util.ActivityUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the folder popup: cover, name and photo count of each folder.
 */
public class FolderAdapter extends BaseAdapter {

    private final ArrayList<PhotoDirectory> directories;

    /**
     * Keeps the caller's list, not a copy, so changes show after notifyDataSetChanged.
     */
    public FolderAdapter(ArrayList<PhotoDirectory> directories) {
        this.directories = directories;
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public PhotoDirectory getItem(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; otherwise the existing row is rebound
            // in place.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_item_folder, parent, false);
        }
        ImageView cover = convertView.findViewById(R.id.selector_iv_folder_cover);
        TextView name = convertView.findViewById(R.id.selector_tv_folder_name);
        TextView count = convertView.findViewById(R.id.selector_tv_folder_count);

        PhotoDirectory directory = getItem(position);
        name.setText(directory.getName());
        // The count is the size of the folder's photo list, formatted by the selector_folder_count
        // string.
        count.setText(parent.getContext().getString(R.string.selector_folder_count, directory.getPhotos().size()));
        // No load starts without a cover path, or once ActivityUtils reports the activity is not
        // alive, because Glide rejects loads for a destroyed activity.
        if (directory.getCoverPath() != null && ActivityUtils.isActivityAlive(parent.getContext())) {
            Glide.with(parent.getContext())
                    .load(new File(directory.getCoverPath()))
                    .apply(new RequestOptions().centerCrop())
                    .into(cover);
        }
        return convertView;
    }
}
