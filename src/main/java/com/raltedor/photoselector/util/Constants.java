/*
 * Shared request codes, grid span counts, the default selection limit, Intent and Bundle keys,
 * cache folder names and the external app-data root used across the selector.
 */
package com.raltedor.photoselector.util;

import android.os.Environment;

public class Constants {

    //选择图片请求码
    public static final int REQUEST_PICKER = 233;

    //预览图片请求码
    public static final int REQUEST_PREVIEW = 666;

    // 竖屏排列
    public static final int SPAN_COUNT_PORTRAIT = 3;
    // 横屏排列
    public static final int SPAN_COUNT_LANDSCAPE = 4;
    // 最大选择数
    public static final int MAX_SELECT_COUNT = 9;

    //拍照请求码
    public static final int REQUEST_CAMERA = 1001;
    //裁剪拍照图片
    public static final int REQUEST_CAMERA_CROP = 1002;
    //请求裁剪图片
    public static final int REQUEST_CROP_PHOTO = 1003;

    /**
     * PhotoDirectoryLoader reads its PhotoPickerConfig from the bundle under PREVIEW_CONFIG_KEY,
     * not under PICKER_CONFIG_KEY.
     */
    public static final String PICKER_CONFIG_KEY = "picker_config";
    public static final String PREVIEW_CONFIG_KEY = "preview_config";
    public static final String CROP_CONFIG_KEY = "crop_config";
    public static final String COMPRESS_CONFIG_KEY = "compress_config";
    //选择结果中的key,用于判断返回
    public static final String SELECTED_PHOTOS_KEY = "selected_photos";

    /**
     * Package-private folder names that FileUtils places under the app-data root.
     */
    static final String CROP_CACHE_DIR = "crop_cache";
    static final String DOWN_CACHE_DIR = "down_cache";

    public static final String COMPRESS_CACHE_DIR = "compress_cache";

    static final String MIME_IMAGE_ANY = "image/*";

    public static final String TEMP_PIC_NAME = "temp_pic";

    /**
     * Computed once when the class loads; FileUtils appends the package name to it.
     */
    public static final String APP_DATA_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
}
