/*
 * Creates timestamped jpg File objects for camera shots in the public Pictures folder and for crop
 * and download results in per-app cache folders, and deletes files by path. Only the path is made:
 * the file itself is not created on disk. Each create method returns null when its folder can
 * neither be made nor found.
 */
package com.raltedor.photoselector.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具类
 *
 */
public class FileUtils {

    private static File createCacheFile(Context context, String folderName, String fileName) {
        // The folder path is APP_DATA_ROOT, then the package name, then /crash, then the folder,
        // e.g. .../Android/data/<package>/crash/crop_cache.
        File dir = new File(Constants.APP_DATA_ROOT + context.getPackageName() + "/crash", folderName);
        // mkdirs returns false when the folder already exists, so the exists and isDirectory check
        // keeps an existing folder usable.
        if (dir.mkdirs() || (dir.exists() && dir.isDirectory())) {
            return new File(dir, fileName);
        }
        return null;
    }

    private static File createPictureFile(String fileName) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (file.mkdirs() || (file.exists() && file.isDirectory())) {
            return new File(file, fileName);
        }
        return null;
    }

    private static String getTimeStamp() {
        // Names have one-second resolution, so two files of the same kind made within one second
        // get the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    }

    public static File createCameraFile() {
        String fileName = "camera_" + getTimeStamp() + ".jpg";
        return createPictureFile(fileName);
    }

    public static File createCropFile(Context context, String cropFolder) {
        String fileName = "crop_" + getTimeStamp() + ".jpg";
        // A null or empty folder falls back to crop_cache.
        String folder = TextUtils.isEmpty(cropFolder) ? Constants.CROP_CACHE_DIR : cropFolder;
        return createCacheFile(context, folder, fileName);
    }

    static File createDownFile(Context context) {
        String fileName = "down_" + getTimeStamp() + ".jpg";
        return createCacheFile(context, Constants.DOWN_CACHE_DIR, fileName);
    }

    public static void deleteFile(String filePath) {
        if (null == filePath) return;
        try {
            File file = new File(filePath);
            // If the immediate delete fails, for example because the file is missing, it is queued
            // for deletion when the VM exits.
            if (!file.delete()) {
                file.deleteOnExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
