/*
 * Builds a MediaStore images query on external storage, filtered by MIME type and sorted by
 * DATE_ADDED descending; the loader framework runs it and hands back the cursor.
 */
package com.raltedor.photoselector.util;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Queries MediaStore for JPEG and PNG images (and GIFs when asked), newest first, with the columns
 * PhotoDirectoryLoader reads.
 */
public class PhotoCursorLoader extends CursorLoader {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE
    };

    public PhotoCursorLoader(Context context, boolean showGif) {
        super(context);
        setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        setProjection(PROJECTION);
        if (showGif) {
            // Each ? is bound in order to one entry of the selection args, so the placeholder
            // count must match the array: three here, two in the other branch.
            setSelection(MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?");
            setSelectionArgs(new String[]{"image/jpeg", "image/png", "image/gif"});
        } else {
            setSelection(MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?");
            setSelectionArgs(new String[]{"image/jpeg", "image/png"});
        }
        // DESC puts the most recently added image first in the cursor.
        setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
