/*
 * Loads photo folders through the support LoaderManager. loadDirectories starts a loader with the
 * fixed id 0; its callbacks create a PhotoCursorLoader and, when a cursor arrives, group its rows
 * into PhotoDirectory objects by bucket id. A combined directory holding every kept row is put
 * first, and the list is handed to the listener.
 */
package com.raltedor.photoselector.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.raltedor.photoselector.R;
import com.raltedor.photoselector.config.PhotoPickerConfig;
import com.raltedor.photoselector.model.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：目录加载
 *
 */

public class PhotoDirectoryLoader {

    public static final int LOADER_ID = 0;

    public interface OnDirectoriesLoadedListener {

        void onDirectoriesLoaded(List<PhotoDirectory> directories);
    }

    public static void loadDirectories(FragmentActivity activity, Bundle bundle, OnDirectoriesLoadedListener listener) {

        // If a loader with id 0 already exists, initLoader keeps it and its original arguments,
        // swaps in these callbacks and redelivers any data it already has.
        activity.getSupportLoaderManager().initLoader(LOADER_ID, bundle, new PhotoLoaderCallbacks(activity, listener));
    }

    private static class PhotoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private Context context;
        private OnDirectoriesLoadedListener callback;

        PhotoLoaderCallbacks(Context context, OnDirectoriesLoadedListener callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The bundle must be non-null; a missing config means GIFs are not shown.
            PhotoPickerConfig pickerConfig = (PhotoPickerConfig)args.getSerializable(Constants.PREVIEW_CONFIG_KEY);
            return new PhotoCursorLoader(context, pickerConfig != null && pickerConfig.isShowGif());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Runs each time the loader delivers a cursor, so the listener can receive a fresh
            // list more than once.
            buildDirectories(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void buildDirectories(Loader<Cursor> loader, Cursor data) {

            // A null cursor returns without calling the listener.
            if (data == null) {
                return;
            }

            List<PhotoDirectory> directories = new ArrayList<>();
            PhotoDirectory photoDirectoryAll = new PhotoDirectory();
            photoDirectoryAll.setName(context.getString(R.string.selector_all_image));
            // The id ALL marks the combined directory.
            photoDirectoryAll.setId("ALL");

            while (data.moveToNext()) {

                int imageId = data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                String bucketId = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

                int size = data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                // Rows under 1 byte are skipped entirely, so they are left out of the combined
                // directory as well.
                if (size < 1) continue;
                PhotoDirectory directory = new PhotoDirectory();
                directory.setId(bucketId);
                directory.setName(name);

                //更新第一次加载数据
                if (!directories.contains(directory)) {
                    // The first row seen for a bucket sets its cover and date added; later rows in
                    // the same bucket only add photos.
                    directory.setCoverPath(path);
                    directory.addPhoto(imageId, path);
                    directory.setDateAdded(data.getLong(data.getColumnIndexOrThrow(MediaStore
                            .MediaColumns.DATE_ADDED)));
                    directories.add(directory);
                } else {
                    //更新新的同一文件夹数据
                    directories.get(directories.indexOf(directory)).addPhoto(imageId, path);
                }
                photoDirectoryAll.addPhoto(imageId, path);
            }
            //设置第一张封面
            if (photoDirectoryAll.getPhotoPaths().size() > 0) {
                // The cover of the combined directory is the first path in its list.
                photoDirectoryAll.setCoverPath(photoDirectoryAll.getPhotoPaths().get(0));
            }
            //添加全部
            directories.add(0, photoDirectoryAll);
            if (callback != null) {
                callback.onDirectoriesLoaded(directories);
            }
        }
    }
}
