/*
 * Holds the options for the photo preview screen and launches PhotoPreviewActivity with them. A
 * Builder writes every setting into one PhotoPreviewConfig. launch or launchFromFragment then puts
 * that config into the intent under the single key "preview_config" and calls
 * startActivityForResult with the config's request code. Unlike the picker config, no crop or
 * compress settings travel with it.
 */
package com.raltedor.photoselector.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.raltedor.photoselector.PhotoPreviewActivity;
import com.raltedor.photoselector.util.Constants;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoPreviewConfig implements Serializable{

    /**
     * Defaults to Constants.REQUEST_PREVIEW. The launch overloads that take a code overwrite it
     * before the intent is built.
     */
    private int requestCode = Constants.REQUEST_PREVIEW;
    private int toolBarBackImageResourceId;
    private int toolBarTitleText;
    /**
     * Like the picker, the title comes as an int field and a String Content field stored side by
     * side; the reader decides which to use.
     */
    private String toolBarTitleTextContent;
    private int toolBarTitleTextColor;
    private int toolBarTitleTextSize;
    /**
     * Unset resource ids, colors and sizes stay 0; nothing here checks them.
     */
    private int toolBarRightImageResourceId;

    private ArrayList<String> selectedImages;
    /**
     * Stored without any check against the size of selectedImages. A position of 3 with a two-item
     * list, or a negative one, is kept as given.
     */
    private int showPositionPhoto;
    /**
     * The delete button defaults to shown.
     */
    private boolean showDeleteButton = true;

    private PhotoPreviewConfig(){}

    public static Builder builder(){
        return new Builder();
    }

    /**
     * Returns field defaults only; launching goes through builder, since this class has no launch
     * method of its own.
     */
    public static PhotoPreviewConfig ofDefaultConfig(){
        return new PhotoPreviewConfig();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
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

    public int getToolBarRightImageResourceId() {
        return toolBarRightImageResourceId;
    }

    public void setToolBarRightImageResourceId(int toolBarRightImageResourceId) {
        this.toolBarRightImageResourceId = toolBarRightImageResourceId;
    }

    public ArrayList<String> getSelectedImages() {
        // Never returns null. When no list is set, each call returns a new empty ArrayList that is
        // not stored, so items added to it are lost; use setSelectedImages to keep a list.
        return selectedImages == null ? new ArrayList<>() : selectedImages;
    }

    public void setSelectedImages(ArrayList<String> selectedImages) {
        this.selectedImages = selectedImages;
    }

    public int getShowPositionPhoto() {
        return showPositionPhoto;
    }

    public void setShowPositionPhoto(int showPositionPhoto) {
        this.showPositionPhoto = showPositionPhoto;
    }

    public boolean isShowDeleteButton() {
        return showDeleteButton;
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
    }

    public static class Builder {

        /**
         * The single instance every setter mutates and buildIntent sends, so later launches from
         * the same builder reuse any code set earlier.
         */
        private PhotoPreviewConfig config = new PhotoPreviewConfig();

        private Builder(){}

        public Builder requestCode(int requestCode) {
            config.setRequestCode(requestCode);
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

        public Builder toolBarRightImageResourceId(int toolBarRightImageResourceId) {
            config.setToolBarRightImageResourceId(toolBarRightImageResourceId);
            return this;
        }

        public Builder selectedImages(ArrayList<String> selectedImages) {
            config.setSelectedImages(selectedImages);
            return this;
        }

        public Builder showPositionPhoto(int showPositionPhoto) {
            config.setShowPositionPhoto(showPositionPhoto);
            return this;
        }

        public Builder showDeleteButton(boolean showDeleteButton) {
            config.setShowDeleteButton(showDeleteButton);
            return this;
        }

        public void launch(@NonNull Activity activity) {
            // Uses the config's current request code, REQUEST_PREVIEW unless changed.
            launch(activity, config.getRequestCode());
        }

        public void launch(@NonNull Activity activity, int requestCode) {
            // Setting the code before buildIntent makes the serialized config carry the same code
            // the result returns with.
            config.setRequestCode(requestCode);
            activity.startActivityForResult(buildIntent(activity), requestCode);
        }

        public void launchFromFragment(@NonNull Context context, @NonNull Fragment fragment) {
            // The result goes to the fragment's onActivityResult; the context only builds the
            // intent.
            fragment.startActivityForResult(buildIntent(context), config.getRequestCode());
        }

        public void launchFromFragment(@NonNull Context context, @NonNull Fragment fragment,
                                       int requestCode) {
            config.setRequestCode(requestCode);
            fragment.startActivityForResult(buildIntent(context), requestCode);
        }

        /**
         * Only "preview_config" is put in the extras, and PhotoPreviewActivity must read that same
         * key.
         */
        private Intent buildIntent(@NonNull Context context){
            Intent intent = new Intent(context, PhotoPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("preview_config", config);
            intent.putExtras(bundle);
            return intent;
        }
    }
}
