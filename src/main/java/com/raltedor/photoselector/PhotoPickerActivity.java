/*
 * Hosts the photo grid fragment in an activity whose toolbar's right-hand button finishes the
 * selection. The configs arrive as serializable extras, are replaced by saved state after
 * recreation, and are handed to the fragment. The activity then installs a check listener on the
 * fragment's adapter that caps the selection and keeps the toolbar count current. The done button
 * crops the single chosen photo, compresses the selection, or returns it directly. A preview
 * fragment can be pushed over the grid on the back stack.
 */
package com.raltedor.photoselector;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.raltedor.photoselector.model.ImagePaths;
import com.raltedor.photoselector.model.PhotoItem;
import com.raltedor.photoselector.config.CompressConfig;
import com.raltedor.photoselector.config.CropConfig;
import com.raltedor.photoselector.config.PhotoPickerConfig;
import com.raltedor.photoselector.fragment.ImagePreviewFragment;
import com.raltedor.photoselector.fragment.PhotoPickerFragment;
import com.raltedor.photoselector.listener.OnItemCheckListener;
import com.raltedor.photoselector.util.CameraUtils;
import com.raltedor.photoselector.util.Constants;
import com.raltedor.photoselector.util.FileUtils;
import com.raltedor.photoselector.util.PhotoUtils;
import com.raltedor.photoselector.widget.CommonToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends AppCompatActivity {
    private PhotoPickerFragment pickerFragment;
    private PhotoPickerConfig pickerConfig;
    private CropConfig cropConfig;
    private CompressConfig compressConfig;
    private CommonToolbar toolbar;
    private ImagePreviewFragment previewFragment;

    /**
     * Stores the three configs under the same keys onCreate reads from the intent, so a recreated
     * activity gets them back from saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("picker_config", pickerConfig);
        outState.putSerializable("crop_config", cropConfig);
        outState.putSerializable("compress_config", compressConfig);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read first and saved state second, so after recreation the saved
        // copies win. pickerConfig must come from one of them, because the toolbar setup below
        // dereferences it.
        if (getIntent().getExtras() != null) {
            pickerConfig = (PhotoPickerConfig) getIntent().getExtras().getSerializable("picker_config");
            cropConfig = (CropConfig) getIntent().getExtras().getSerializable("crop_config");
            compressConfig = (CompressConfig) getIntent().getExtras().getSerializable("compress_config");
        }
        if (savedInstanceState != null) {
            pickerConfig = (PhotoPickerConfig) savedInstanceState.getSerializable("picker_config");
            cropConfig = (CropConfig) savedInstanceState.getSerializable("crop_config");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("compress_config");
        }
        setContentView(R.layout.selector_activity_photo_picker);
        toolbar = findViewById(R.id.commonToolbar);
        toolbar.setTitleContent(R.string.selector_title);
        toolbar.setLeftImageButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A zero resource id or color means the option is unset, and the toolbar keeps its layout
        // default. Where both a string resource and literal text are given, the literal text is
        // applied later and so wins.
        if (pickerConfig.getToolBarBackImageResourceId() != 0) {
            toolbar.setLeftImageResource(pickerConfig.getToolBarBackImageResourceId());
        }
        if (pickerConfig.getToolBarTitleText() != 0) {
            toolbar.setTitleContent(pickerConfig.getToolBarTitleText());
        }
        if (!TextUtils.isEmpty(pickerConfig.getToolBarTitleTextContent())) {
            toolbar.setTitleContent(pickerConfig.getToolBarTitleTextContent());
        }
        if (pickerConfig.getToolBarTitleTextColor() != 0) {
            toolbar.setTitleColor(pickerConfig.getToolBarTitleTextColor());
        }
        if (pickerConfig.getToolBarRightText() != 0) {
            toolbar.setRightText(pickerConfig.getToolBarRightText());
        }
        if (!TextUtils.isEmpty(pickerConfig.getToolBarRightTextContent())) {
            toolbar.setRightText(pickerConfig.getToolBarRightTextContent());
        }
        if (pickerConfig.getToolBarRightTextColor() != 0) {
            toolbar.setRightColor(pickerConfig.getToolBarRightTextColor());
        }

        findViewById(R.id.rightTv).setOnClickListener(new View.OnClickListener() {
            // Cropping applies only in single-select mode with crop enabled. Otherwise the
            // selection is compressed when compression is on, or returned unchanged via
            // returnResult(null).
            @Override
            public void onClick(View v) {
                // 裁剪
                if (pickerConfig.getPhotoSelectMaxCount() <= 1 && pickerConfig.isOpenCropPhoto()) {
                    ArrayList<String> selectedPaths = pickerFragment.getPhotoAdapter().getSelectedPaths();
                    // The crop starts only when exactly one path is selected; with none selected,
                    // the tap does nothing.
                    if (pickerFragment != null && selectedPaths != null && selectedPaths.size() == 1) {
                        Uri inputUri;
                        // The crop config's cache dir is replaced by the absolute path of a newly
                        // created crop file, which then serves as the crop output target.
                        cropConfig.setCacheDir(FileUtils.createCropFile(getPickerActivity(), cropConfig.getCacheDir()).getAbsolutePath());
                        Uri outputUri = Uri.fromFile(new File(cropConfig.getCacheDir()));
                        // From Android M on, the input goes through PhotoUtils.getFileUri; older
                        // versions use a raw file Uri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            inputUri = PhotoUtils.getFileUri(getPickerActivity(), new File(selectedPaths.get(0)));
                        } else {
                            inputUri = Uri.fromFile(new File(selectedPaths.get(0)));
                        }
                        // The intent is started through the fragment rather than the activity, so
                        // the fragment's onActivityResult receives the crop result under
                        // REQUEST_CROP_PHOTO.
                        Intent cropIntent = CameraUtils.createCropIntent(cropConfig, inputUri, outputUri);
                        // request code of the crop result
                        pickerFragment.startActivityForResult(cropIntent, Constants.REQUEST_CROP_PHOTO);
                    }
                } else if (pickerConfig.isOpenCompress()) { // 压缩
                    // Selected paths are wrapped as photo items and handed to the fragment, which
                    // does the compression.
                    final ImagePaths paths = ImagePaths.of(PhotoUtils.toPhotoItems(pickerFragment.getPhotoAdapter().getSelectedPaths()));
                    pickerFragment.compressImages(paths);
                } else {
                    pickerFragment.returnResult(null);
                }
            }
        });

        // Preselected images show the done label with their count up front. For example, 2
        // preselected with a max of 9 gives the format arguments 2 and 9.
        if (pickerConfig.getSelectedImages() != null && pickerConfig.getSelectedImages().size() > 0) {
            toolbar.setRightText(getString(R.string.selector_done_with_count,
                    pickerConfig.getSelectedImages().size(),
                    pickerConfig.getPhotoSelectMaxCount()));
        }

        // Looking up the fragment by tag reuses the instance the fragment manager restores after
        // recreation, instead of adding a second one.
        pickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentByTag("tag");
        if (pickerFragment == null) {
            pickerFragment = PhotoPickerFragment.newInstance(pickerConfig, cropConfig, compressConfig);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, pickerFragment, "tag")
                    .commit();
            // Runs the commit synchronously, so the transaction has finished before the listener
            // is installed on the fragment's adapter below.
            getSupportFragmentManager().executePendingTransactions();
        }
        // 选择监听
        pickerFragment.getPhotoAdapter().setOnItemCheckListener(new OnItemCheckListener() {
            // Receives the position, the photo and the resulting selection count. The over-limit
            // path returns false and leaves the toolbar count unchanged.
            @Override
            public boolean onItemCheck(int position, PhotoItem photo, int selectedItemCount) {
                // In single-select mode the count is clamped to 1. Tapping a photo that is not
                // already selected clears the old selection and refreshes the grid, so the new tap
                // replaces it.
                if (pickerConfig.getPhotoSelectMaxCount() <= 1) {
                    if (selectedItemCount > 1) {
                        selectedItemCount = 1;
                    }
                    List<String> selectedPhotos = pickerFragment.getPhotoAdapter().getSelectedPhotos();
                    if (!selectedPhotos.contains(photo.getPath())) {
                        selectedPhotos.clear();
                        pickerFragment.getPhotoAdapter().notifyDataSetChanged();
                    }
                    toolbar.setRightText(getString(R.string.selector_done_with_count,
                            selectedItemCount,
                            pickerConfig.getPhotoSelectMaxCount()));
                    return true;
                } else if (selectedItemCount > pickerConfig.getPhotoSelectMaxCount()) {
                    // In multi-select mode a count above the limit is refused with a toast. For
                    // example, a tenth tap with a max of 9 gives 10 > 9 and returns false.
                    Toast.makeText(getPickerActivity(), getString(R.string.selector_over_max_count_tips,
                            pickerConfig.getPhotoSelectMaxCount()), Toast.LENGTH_LONG).show();
                    return false;
                }

                // Within the limit, the done label shows the new count over the maximum.
                toolbar.setRightText(getString(R.string.selector_done_with_count,
                        selectedItemCount,
                        pickerConfig.getPhotoSelectMaxCount()));
                return true;
            }
        });
    }

    /**
     * While the preview fragment is on screen, back pops it off the back stack to return to the
     * grid instead of closing the activity; if the back stack is empty, nothing happens.
     */
    @Override
    public void onBackPressed() {
        // 预览图片
        if (previewFragment != null && previewFragment.isVisible()) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Swaps the preview into the grid's container and adds the transaction to the back stack,
     * which is what lets onBackPressed pop back to the picker.
     */
    public void showPreviewFragment(ImagePreviewFragment fragment) {
        this.previewFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, previewFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Gives anonymous listeners in this class a reference to the activity, where a bare this would
     * mean the listener itself.
     */
    public PhotoPickerActivity getPickerActivity() {
        return this;
    }
}
