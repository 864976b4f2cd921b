/*
 * Saves bitmaps as JPEG files in the download cache and registers them with the gallery, triggers
 * media scans for existing files, and inserts image or video rows into MediaStore.
 * saveImageToGallery chains saveBitmapToFile, MediaStore insertImage and a scan broadcast, and
 * reports the outcome with toasts. The two record-insert methods share buildImageValues and do
 * nothing when the path is null or the file is missing.
 */
package com.raltedor.photoselector.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能：多媒体工具类
 *
 */

public class MediaUtils {

    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File saveFile = saveBitmapToFile(context,bmp);
        // A null bitmap or write error already showed a toast inside saveBitmapToFile, so the user
        // then sees two toasts. When the folder cannot be made, this failure toast is the only
        // one.
        if (saveFile != null && saveFile.exists()) {
            try {
                // A FileNotFoundException here is only logged; the scan broadcast and the success
                // toast still follow.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        saveFile.getAbsolutePath(), saveFile.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(saveFile));
            context.sendBroadcast(intent);
            Toast.makeText(context, "图片已保存至相册", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null for a null bitmap or an I/O error, each after showing a toast, and when the
     * save folder cannot be made.
     */
    private static File saveBitmapToFile(Context context, Bitmap bmp) {

        if (bmp == null) {
            Toast.makeText(context, "图片保存出错", Toast.LENGTH_LONG).show();
            return null;
        }

        // The file is named down_<timestamp>.jpg under the download cache folder. It is null when
        // that folder cannot be made, and then no toast is shown.
        File targetFile = FileUtils.createDownFile(context);
        if (targetFile == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(targetFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return targetFile;
        } catch (FileNotFoundException e) {
            Toast.makeText(context, "要保存的图片未找到", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(context, "图片保存出错", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return null;
    }

    public static void scanImageFile(Context context, String path) {
        // A null or missing path returns silently, with no broadcast and no toast.
        if (!fileExists(path))
            return;
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scanIntent);
        Toast.makeText(context, "图片保存成功", Toast.LENGTH_LONG).show();
    }

    private static boolean fileExists(String path) {
        if (path == null)
            return false;

        return new File(path).exists();
    }

    /**
     * Fills in the file name as title and display name, the current time from
     * System.currentTimeMillis for both dates, the absolute path and the byte length. Image and
     * video records both use it.
     */
    private static ContentValues buildImageValues(File imageFile) {

        ContentValues values = new ContentValues();
        long current = System.currentTimeMillis();
        values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, current);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, current);
        values.put(MediaStore.MediaColumns.DATA, imageFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, imageFile.length());

        return values;
    }

    public static void insertImageRecord(Context context, String path, long taken, int w, int h) {

        if (!fileExists(path))
            return;

        // A zero or negative taken time is replaced with the current time, e.g. taken 0 becomes
        // System.currentTimeMillis().
        if (taken <= 0) {
            taken = System.currentTimeMillis();
        }

        File imageFile = new File(path);
        ContentValues values = buildImageValues(imageFile);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, taken);
        // Orientation is always written as 0.
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);

        // Width and height are added only above API 16 and only when positive, e.g. w 0 and h 480
        // stores just the height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            if (w > 0)
                values.put(MediaStore.Video.VideoColumns.WIDTH, w);

            if (h > 0)
                values.put(MediaStore.Video.VideoColumns.HEIGHT, h);
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // Queries here go through the application context's resolver.
        Context appContext = context.getApplicationContext();
        ContentResolver resolver = appContext.getContentResolver();
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Follows the same steps as insertImageRecord, adds the duration exactly as given, and always
     * sets the mime type to video/mp4.
     */
    public static void insertVideoRecord(Context context, String path, long taken, long duration, int w, int h) {

        if (!fileExists(path))
            return;

        if (taken <= 0)
            taken = System.currentTimeMillis();

        File videoFile = new File(path);
        ContentValues values = buildImageValues(videoFile);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, taken);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (w > 0)
                values.put(MediaStore.Video.VideoColumns.WIDTH, w);
            if (h > 0)
                values.put(MediaStore.Video.VideoColumns.HEIGHT, h);
        }
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");

        ContentResolver resolver = context.getContentResolver();
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

    }
}
