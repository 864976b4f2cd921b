/*
 * Backs a RecyclerView of square tiles for the folder chosen by setCurrentDirectory, shifting
 * positions by one when the camera tile leads. Each bind loads the thumbnail, marks the check view
 * from the selection and attaches listeners that read the holder's position at click time. toggle
 * asks the OnItemCheckListener first, then edits the path list and redraws one tile. The setters
 * only change fields, so the caller must call notifyDataSetChanged for the change to show.
 */
package com.raltedor.photoselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltedor.photoselector.R;
import com.raltedor.photoselector.listener.OnItemCheckListener;
import com.raltedor.photoselector.listener.OnItemCheckedChangeListener;
import com.raltedor.photoselector.model.PhotoDirectory;
import com.raltedor.photoselector.model.PhotoItem;
import com.raltedor.photoselector.util.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The picker grid: the photos of the current folder, led by a camera tile when the camera is on
 * and the current folder is the first one ("all"). The selection is a list of paths. Tapping a
 * photo's check mark toggles it (the item-check listener may refuse); tapping the photo opens the
 * preview when that is on, and otherwise toggles it too.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

    /**
     * View types; TYPE_CAMERA is used only at position 0 while the camera is shown.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    private final Context context;
    private final ArrayList<PhotoDirectory> directories;
    /**
     * Holds paths rather than items, so the selection survives folder switches and rebinds. It
     * starts as a copy of the list passed in.
     */
    private final ArrayList<String> selectedPhotos = new ArrayList<>();
    private final int imageSize;

    /**
     * Index into directories; 0 is the only folder that can show the camera tile.
     */
    private int currentDirectoryIndex = 0;
    private boolean showCamera = true;
    private boolean openPhotoPreview = true;

    private OnItemCheckListener onItemCheckListener;
    private OnItemCheckedChangeListener onItemCheckedChangeListener;
    private View.OnClickListener onCameraClickListener;

    public PhotoGridAdapter(Context context, ArrayList<PhotoDirectory> directories, ArrayList<String> selected,
                            int columns) {
        this.context = context;
        this.directories = directories;
        if (selected != null) {
            selectedPhotos.addAll(selected);
        }
        // Tile edge in pixels is the screen width divided by columns, for example 1080 / 3 = 360.
        // columns must be positive.
        imageSize = context.getResources().getDisplayMetrics().widthPixels / columns;
    }

    public void setCurrentDirectory(int index) {
        currentDirectoryIndex = index;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setOpenPhotoPreview(boolean openPhotoPreview) {
        this.openPhotoPreview = openPhotoPreview;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.onItemCheckListener = listener;
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
        this.onItemCheckedChangeListener = listener;
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        this.onCameraClickListener = listener;
    }

    /**
     * The live selection: changing this list changes what is selected.
     */
    public ArrayList<String> getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * A copy of the selected paths.
     */
    public ArrayList<String> getSelectedPaths() {
        return new ArrayList<>(selectedPhotos);
    }

    /**
     * The paths of the current folder's photos, in grid order, as a new list (what the preview
     * pages through).
     */
    public ArrayList<String> getCurrentFolderPaths() {
        if (directories.isEmpty()) {
            return new ArrayList<>();
        }
        // currentDirectoryIndex must be a valid index when the list is not empty.
        return new ArrayList<>(directories.get(currentDirectoryIndex).getPhotoPaths());
    }

    private boolean cameraShown() {
        return showCamera && currentDirectoryIndex == 0;
    }

    private List<PhotoItem> currentPhotos() {
        if (directories.isEmpty()) {
            return Collections.emptyList();
        }
        return directories.get(currentDirectoryIndex).getPhotos();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with the camera shown and 10 photos there are 11 items; position 0 is the
        // camera and position 3 is photo 2.
        return cameraShown() && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        return currentPhotos().size() + (cameraShown() ? 1 : 0);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CAMERA ? R.layout.selector_item_grid_camera : R.layout.selector_item_grid_photo;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // Height is fixed to imageSize on every new view; the width comes from the layout.
        itemView.getLayoutParams().height = imageSize;
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            // The camera tile only gets the click listener; with a null listener, a tap does
            // nothing.
            holder.itemView.setOnClickListener(onCameraClickListener);
            return;
        }
        // Removes the camera offset so the position indexes the folder's own photo list.
        final PhotoItem photo = currentPhotos().get(cameraShown() ? position - 1 : position);

        // Skips the load when ActivityUtils reports the activity is not alive, because Glide
        // rejects destroyed activities.
        if (ActivityUtils.isActivityAlive(context)) {
            Glide.with(context)
                    .load(new File(photo.getPath()))
                    .apply(new RequestOptions().centerCrop().override(imageSize, imageSize))
                    .into(holder.photoView);
        }
        // Selection state drives the check mark's look. contains is a linear scan over the paths.
        holder.checkView.setSelected(selectedPhotos.contains(photo.getPath()));

        // Listeners are replaced on every bind so they capture this tile's photo. The position is
        // read at click time, because items can move.
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(holder.getAdapterPosition(), photo);
            }
        });
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview listener gets the adapter position and whether the camera is shown,
                // so it can remove the offset itself. With preview off or no listener set, tapping
                // a photo toggles it like the check mark.
                if (openPhotoPreview && onItemCheckedChangeListener != null) {
                    onItemCheckedChangeListener.onItemChecked(v, holder.getAdapterPosition(), cameraShown());
                } else {
                    toggle(holder.getAdapterPosition(), photo);
                }
            }
        });
    }

    /**
     * The listener hears the count the selection would have after the tap and may refuse it.
     */
    private void toggle(int position, PhotoItem photo) {
        boolean selected = selectedPhotos.contains(photo.getPath());
        // Count after the tap: with 3 selected, tapping an unselected photo reports 4 and tapping
        // a selected one reports 2. If the listener answers false, the selection is left
        // unchanged.
        int count = selected ? selectedPhotos.size() - 1 : selectedPhotos.size() + 1;
        if (onItemCheckListener != null && !onItemCheckListener.onItemCheck(position, photo, count)) {
            return;
        }
        if (selected) {
            selectedPhotos.remove(photo.getPath());
        } else {
            selectedPhotos.add(photo.getPath());
        }
        // Rebinds only this tile, so only its check mark is redrawn.
        notifyItemChanged(position);
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private View checkView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.selector_iv_photo);
            checkView = itemView.findViewById(R.id.selector_v_check);
        }
    }
}
