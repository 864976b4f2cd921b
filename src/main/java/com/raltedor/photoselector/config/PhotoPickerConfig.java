/*
 * Collects every option for the photo picker screen and starts PhotoPickerActivity with them.
 * Callers get a Builder, chain setters that write straight into one PhotoPickerConfig, then call
 * launch or launchFromFragment. buildIntent puts that config, plus a crop config and a compress
 * config, into the intent extras under "picker_config", "crop_config" and "compress_config". The
 * Builder creates its own crop and compress configs from their defaults. Those two extras are
 * therefore filled even if cropConfig or compressConfig is never called, while the picker config's
 * own crop and compress fields stay null in that case. In every launch path, the request code
 * stored in the config is the one passed to startActivityForResult.
 */
package com.raltedor.photoselector.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.raltedor.photoselector.PhotoPickerActivity;
import com.raltedor.photoselector.util.Constants;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>describe:图片配置类
 */
public class PhotoPickerConfig implements Serializable{

    /**
     * Defaults to Constants.REQUEST_PICKER. The launch overloads that take a request code
     * overwrite it before the intent is built, so the serialized config matches the code the
     * result comes back with.
     */
    private int requestCode = Constants.REQUEST_PICKER;
    private String cacheDir;
    /**
     * The title text exists both as an int field and as a String field ending in Content. This
     * class stores each one independently and leaves the choice between them to the code that
     * reads the config.
     */
    private int toolBarBackImageResourceId;
    private int toolBarTitleText;
    private String toolBarTitleTextContent;
    private int toolBarTitleTextColor;
    /**
     * Sizes and colors are plain ints, stored as given with no conversion or range check; unset
     * ones stay 0.
     */
    private int toolBarTitleTextSize;
    /**
     * The right-hand text follows the same int-plus-String pairing as the title.
     */
    private int toolBarRightText;
    private String toolBarRightTextContent;
    private int toolBarRightTextColor;
    private int toolBarRightTextSize;

    /**
     * The bottom text also comes as an int and a String Content field, each stored independently.
     */
    private int bottomText;
    private String bottomTextContent;
    private int bottomTextColor;
    private int bottomTextSize;
    /**
     * The maximum count and the column count default to values from Constants and are not bounded.
     * A max count of 0 or below is kept as given.
     */
    private int photoSelectMaxCount = Constants.MAX_SELECT_COUNT;
    private int showColumnCount = Constants.SPAN_COUNT_PORTRAIT;
    private boolean showGif;
    /**
     * Camera, compress dialog and photo preview are on by default; GIF, crop and compress flags
     * default to false.
     */
    private boolean showCamera = true;
    private boolean showCompressDialog = true;
    private boolean openCropPhoto;

    /**
     * Kept by reference as passed, and null if never set. PhotoPreviewConfig's getter, by
     * contrast, replaces null with an empty list.
     */
    private ArrayList<String> selectedImages;
    /**
     * These stay null unless the Builder's cropConfig or compressConfig method is called. The
     * defaults the Builder sends as separate extras are not copied here on their own.
     */
    private CropConfig cropConfig;
    private boolean openCompress;
    private CompressConfig compressConfig;
    private boolean openPhotoPreview = true;

    private PhotoPickerConfig(){}

    /**
     * Gives field defaults only; crop and compress configs are null here because their defaults
     * live in the Builder.
     */
    public static PhotoPickerConfig getDefaultConfig(){
        return new PhotoPickerConfig();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public int getToolBarBackImageResourceId() {
        return toolBarBackImageResourceId;
    }

    public void setToolBarBackImageResourceId(int toolBarBackImageResourceId) {
        this.toolBarBackImageResourceId = toolBarBackImageResourceId;
    }

    public int getToolBarTitleText() {
        return toolBarTitleText;
    }

    public void setToolBarTitleText(int toolBarTitleText) {
        this.toolBarTitleText = toolBarTitleText;
    }

    public String getToolBarTitleTextContent() {
        return toolBarTitleTextContent;
    }

    public void setToolBarTitleTextContent(String toolBarTitleTextContent) {
        this.toolBarTitleTextContent = toolBarTitleTextContent;
    }

    public int getToolBarTitleTextColor() {
        return toolBarTitleTextColor;
    }

    public void setToolBarTitleTextColor(int toolBarTitleTextColor) {
        this.toolBarTitleTextColor = toolBarTitleTextColor;
    }

    public int getToolBarTitleTextSize() {
        return toolBarTitleTextSize;
    }

    public void setToolBarTitleTextSize(int toolBarTitleTextSize) {
        this.toolBarTitleTextSize = toolBarTitleTextSize;
    }

    public int getToolBarRightText() {
        return toolBarRightText;
    }

    public void setToolBarRightText(int toolBarRightText) {
        this.toolBarRightText = toolBarRightText;
    }

    public String getToolBarRightTextContent() {
        return toolBarRightTextContent;
    }

    public void setToolBarRightTextContent(String toolBarRightTextContent) {
        this.toolBarRightTextContent = toolBarRightTextContent;
    }

    public int getToolBarRightTextColor() {
        return toolBarRightTextColor;
    }

    public void setToolBarRightTextColor(int toolBarRightTextColor) {
        this.toolBarRightTextColor = toolBarRightTextColor;
    }

    public int getToolBarRightTextSize() {
        return toolBarRightTextSize;
    }

    public void setToolBarRightTextSize(int toolBarRightTextSize) {
        this.toolBarRightTextSize = toolBarRightTextSize;
    }

    public int getBottomText() {
        return bottomText;
    }

    public void setBottomText(int bottomText) {
        this.bottomText = bottomText;
    }

    public String getBottomTextContent() {
        return bottomTextContent;
    }

    public void setBottomTextContent(String bottomTextContent) {
        this.bottomTextContent = bottomTextContent;
    }

    public int getBottomTextColor() {
        return bottomTextColor;
    }

    public void setBottomTextColor(int bottomTextColor) {
        this.bottomTextColor = bottomTextColor;
    }

    public int getBottomTextSize() {
        return bottomTextSize;
    }

    public void setBottomTextSize(int bottomTextSize) {
        this.bottomTextSize = bottomTextSize;
    }

    public int getPhotoSelectMaxCount() {
        return photoSelectMaxCount;
    }

    public void setPhotoSelectMaxCount(int photoSelectMaxCount) {
        this.photoSelectMaxCount = photoSelectMaxCount;
    }

    public int getShowColumnCount() {
        return showColumnCount;
    }

    public void setShowColumnCount(int showColumnCount) {
        this.showColumnCount = showColumnCount;
    }

    public boolean isShowGif() {
        return showGif;
    }

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isShowCompressDialog() {
        return showCompressDialog;
    }

    public void setShowCompressDialog(boolean showCompressDialog) {
        this.showCompressDialog = showCompressDialog;
    }

    public boolean isOpenCropPhoto() {
        return openCropPhoto;
    }

    public void setOpenCropPhoto(boolean openCropPhoto) {
        this.openCropPhoto = openCropPhoto;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(ArrayList<String> selectedImages) {
        this.selectedImages = selectedImages;
    }

    public boolean isOpenPhotoPreview() {
        return openPhotoPreview;
    }

    public void setOpenPhotoPreview(boolean openPhotoPreview) {
        this.openPhotoPreview = openPhotoPreview;
    }

    public CropConfig getCropConfig() {
        return cropConfig;
    }

    /**
     * The compress switch is stored apart from compressConfig; setting one does not change the
     * other.
     */
    public boolean isOpenCompress() {
        return openCompress;
    }

    public void setOpenCompress(boolean openCompress) {
        this.openCompress = openCompress;
    }

    public void setCropConfig(CropConfig cropConfig) {
        this.cropConfig = cropConfig;
    }

    public CompressConfig getCompressConfig() {
        return compressConfig;
    }

    public void setCompressConfig(CompressConfig compressConfig) {
        this.compressConfig = compressConfig;
    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder {

        /**
         * config is the single object every setter mutates and that buildIntent sends. cropConfig
         * and compressConfig start as defaults and are always sent as extras, whether or not their
         * setters were called.
         */
        private PhotoPickerConfig config = new PhotoPickerConfig();
        private CropConfig cropConfig = CropConfig.getDefaultConfig();
        private CompressConfig compressConfig = CompressConfig.getDefaultConfig();

        private Builder(){}

        public Builder requestCode(int requestCode) {
            config.setRequestCode(requestCode);
            return this;
        }

        public Builder cacheDir(String cacheDir) {
            config.setCacheDir(cacheDir);
            return this;
        }

        public Builder toolBarBackImageResourceId(int toolBarBackImageResourceId) {
            config.setToolBarBackImageResourceId(toolBarBackImageResourceId);
            return this;
        }

        public Builder toolBarTitleText(int toolBarTitleText) {
            config.setToolBarTitleText(toolBarTitleText);
            return this;
        }

        public Builder toolBarTitleTextContent(String toolBarTitleTextContent) {
            config.setToolBarTitleTextContent(toolBarTitleTextContent);
            return this;
        }

        public Builder toolBarTitleTextColor(int toolBarTitleTextColor) {
            config.setToolBarTitleTextColor(toolBarTitleTextColor);
            return this;
        }

        public Builder toolBarTitleTextSize(int toolBarTitleTextSize) {
            config.setToolBarTitleTextSize(toolBarTitleTextSize);
            return this;
        }

        public Builder toolBarRightText(int toolBarRightText) {
            config.setToolBarRightText(toolBarRightText);
            return this;
        }

        public Builder toolBarRightTextContent(String toolBarRightTextContent) {
            config.setToolBarRightTextContent(toolBarRightTextContent);
            return this;
        }

        public Builder toolBarRightTextColor(int toolBarRightTextColor) {
            config.setToolBarRightTextColor(toolBarRightTextColor);
            return this;
        }

        public Builder toolBarRightTextSize(int toolBarRightTextSize) {
            config.setToolBarRightTextSize(toolBarRightTextSize);
            return this;
        }

        public Builder bottomText(int bottomText) {
            config.setBottomText(bottomText);
            return this;
        }

        public Builder bottomTextContent(String bottomTextContent) {
            config.setBottomTextContent(bottomTextContent);
            return this;
        }

        public Builder bottomTextColor(int bottomTextColor) {
            config.setBottomTextColor(bottomTextColor);
            return this;
        }

        public Builder bottomTextSize(int bottomTextSize) {
            config.setBottomTextSize(bottomTextSize);
            return this;
        }

        public Builder photoSelectMaxCount(int photoSelectMaxCount) {
            config.setPhotoSelectMaxCount(photoSelectMaxCount);
            return this;
        }

        public Builder showColumnCount(int showColumnCount) {
            config.setShowColumnCount(showColumnCount);
            return this;
        }

        public Builder showGif(boolean showGif) {
            config.setShowGif(showGif);
            return this;
        }

        public Builder showCamera(boolean showCamera) {
            config.setShowCamera(showCamera);
            return this;
        }

        public Builder showCompressDialog(boolean showCompressDialog) {
            config.setShowCompressDialog(showCompressDialog);
            return this;
        }

        public Builder openCropPhoto(boolean openCropPhoto) {
            config.setOpenCropPhoto(openCropPhoto);
            return this;
        }

        public Builder selectedImages(ArrayList<String> selectedImages) {
            config.setSelectedImages(selectedImages);
            return this;
        }

        public Builder openPhotoPreview(boolean openPhotoPreview) {
            config.setOpenPhotoPreview(openPhotoPreview);
            return this;
        }

        public Builder openCompress(boolean openCompress) {
            config.setOpenCompress(openCompress);
            return this;
        }

        /**
         * A null argument keeps the current crop config (the default or one passed earlier) rather
         * than clearing it. Either way, the method also stores that config in the picker config.
         * For example, cropConfig(null) on a fresh builder puts the 1:1, 800 by 800 default into
         * both the extra and getCropConfig.
         */
        public Builder cropConfig(CropConfig cropConfig) {
            if (cropConfig != null) this.cropConfig = cropConfig;
            config.setCropConfig(this.cropConfig);
            return this;
        }

        /**
         * Follows the same rule as cropConfig. Null keeps the builder's current compress config,
         * which is then stored in the picker config too.
         */
        public Builder compressConfig(CompressConfig compressConfig) {
            if (compressConfig != null) this.compressConfig = compressConfig;
            config.setCompressConfig(this.compressConfig);
            return this;
        }

        /**
         * Uses the config's current request code: REQUEST_PICKER, unless requestCode or an earlier
         * launch with a code changed it.
         */
        public void launch(@NonNull Activity activity) {
            launch(activity, config.getRequestCode());
        }

        /**
         * The code is written into the config before buildIntent runs, so the serialized config
         * and startActivityForResult agree.
         */
        public void launch(@NonNull Activity activity, int requestCode) {
            config.setRequestCode(requestCode);
            activity.startActivityForResult(buildIntent(activity), requestCode);
        }

        /**
         * Starting from the Fragment delivers the result to that fragment's onActivityResult. The
         * context is used only to build the explicit intent.
         */
        public void launchFromFragment(@NonNull Context context, @NonNull Fragment fragment) {
            fragment.startActivityForResult(buildIntent(context), config.getRequestCode());
        }

        /**
         * Stores the code first for the same reason as the Activity overload.
         */
        public void launchFromFragment(@NonNull Context context, @NonNull Fragment fragment, int requestCode) {
            config.setRequestCode(requestCode);
            fragment.startActivityForResult(buildIntent(context), requestCode);
        }

        /**
         * The same builder objects go into every intent. For example, after launch(activity, 5), a
         * later launch(activity) on that builder also uses 5. putSerializable requires
         * CompressConfig to be Serializable, and the three keys must match the ones
         * PhotoPickerActivity reads.
         */
        private Intent buildIntent(@NonNull Context context){
            Intent intent = new Intent(context, PhotoPickerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("picker_config", config);
            bundle.putSerializable("crop_config", cropConfig);
            bundle.putSerializable("compress_config", compressConfig);
            intent.putExtras(bundle);
            return intent;
        }
    }
}
