/*
 * Converts between path strings and PhotoItem lists, and builds FileProvider content Uris under
 * the authority formed from the package name plus .fileprovider.
 */
package com.raltedor.photoselector.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.raltedor.photoselector.model.PhotoItem;

import java.io.File;
import java.util.ArrayList;

public class PhotoUtils {

    public static ArrayList<PhotoItem> toPhotoItems(ArrayList<String> paths) {

        // Null input gives a new empty list, never null.
        if (paths == null) {
            return new ArrayList<>();
        }
        ArrayList<PhotoItem> photos = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            photos.add(PhotoItem.fromPath(paths.get(i)));
        }
        return photos;
    }

    public static ArrayList<String> toPathList(ArrayList<PhotoItem> photos) {
        if (photos == null) {
            return new ArrayList<>();
        }

        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {

            // 优先使用处理后的路径
            if (!TextUtils.isEmpty(photos.get(i).getProcessedPath())) {
                paths.add(photos.get(i).getProcessedPath());
            } else {
                paths.add(photos.get(i).getPath());
            }
        }

        return paths;
    }

    public static Uri getFileUri(Context context, File file) {

        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for that authority.
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }

    private static String getAuthority(Context context) {

        return context.getApplicationInfo().packageName + ".fileprovider";
    }

    /**
     * Same result as getFileUri.
     */
    public static Uri getUri(Context context, File file) {
        return getFileUri(context, file);
    }

}
