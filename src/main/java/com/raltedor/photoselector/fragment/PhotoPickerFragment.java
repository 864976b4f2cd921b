/*
 * Shows the device's photos in a grid grouped by directory and lets the user switch directory
 * through a popup anchored to the bottom button. It can also open a photo preview, take a new
 * photo and crop it, then return chosen paths to the host activity as its result before finishing
 * it. The folders list is one object shared by both adapters and filled asynchronously by
 * PhotoDirectoryLoader. Camera flow: openCamera records the output path in pickerConfig,
 * onActivityResult optionally launches a crop, and onPhotoPicked inserts the new photo and may
 * return it. compressImages is a separate entry that compresses paths and returns the result.
 */
package com.raltedor.photoselector.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;

import com.raltedor.photoselector.PhotoPickerActivity;
import com.raltedor.photoselector.R;
import com.raltedor.photoselector.adapter.FolderAdapter;
import com.raltedor.photoselector.adapter.PhotoGridAdapter;
import com.raltedor.photoselector.compress.ImageCompressor;
import com.raltedor.photoselector.model.ImagePaths;
import com.raltedor.photoselector.model.PhotoDirectory;
import com.raltedor.photoselector.model.PhotoItem;
import com.raltedor.photoselector.config.CompressConfig;
import com.raltedor.photoselector.config.CropConfig;
import com.raltedor.photoselector.config.PhotoPickerConfig;
import com.raltedor.photoselector.config.PhotoPreviewConfig;
import com.raltedor.photoselector.listener.OnFinishListener.OnPhotosLoadedListener;
import com.raltedor.photoselector.listener.OnItemCheckedChangeListener;
import com.raltedor.photoselector.util.CameraUtils;
import com.raltedor.photoselector.util.Constants;
import com.raltedor.photoselector.util.FileUtils;
import com.raltedor.photoselector.util.PhotoDirectoryLoader;
import com.raltedor.photoselector.util.PhotoUtils;
import com.raltedor.photoselector.exception.PSException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerFragment extends Fragment {

    private CropConfig cropConfig;
    private PhotoPickerConfig pickerConfig;
    private CompressConfig compressConfig;

    /**
     * Shared with PhotoGridAdapter and FolderAdapter, so it is only refilled in place; reassigning
     * it would leave the adapters on the old list.
     */
    private ArrayList<PhotoDirectory> folders;

    private PhotoGridAdapter photoAdapter;
    private FolderAdapter folderAdapter;

    private ListPopupWindow folderPopup;
    private Button confirmButton;

    /**
     * Set only when the config asks for a compress dialog; the compress callbacks dismiss it when
     * it is non-null.
     */
    private ProgressDialog progressDialog;

    /**
     * The picker config must be non-null, because onCreate and onCreateView dereference it without
     * checks.
     */
    public static PhotoPickerFragment newInstance(PhotoPickerConfig config, CropConfig cropConfig, CompressConfig compressConfig) {
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("picker_config", config);
        bundle.putSerializable("crop_config", cropConfig);
        bundle.putSerializable("compress_config", compressConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives activity recreation, so folders, configs and adapters
        // keep their state across configuration changes.
        setRetainInstance(true);

        folders = new ArrayList<>();

        Bundle bundle = null;
        if (getArguments() != null) {
            pickerConfig = (PhotoPickerConfig) getArguments().getSerializable("picker_config");
            cropConfig = (CropConfig) getArguments().getSerializable("crop_config");
            compressConfig = (CompressConfig) getArguments().getSerializable("compress_config");
            // photoAdapter exists only when arguments are present, yet onCreateView and the loader
            // callback use it unconditionally, so arguments are required.
            photoAdapter = new PhotoGridAdapter(getActivity(), folders, pickerConfig.getSelectedImages(), pickerConfig.getShowColumnCount());
            photoAdapter.setShowCamera(pickerConfig.isShowCamera());
            photoAdapter.setOpenPhotoPreview(pickerConfig.isOpenPhotoPreview());
            bundle = new Bundle();
            // The loader receives the picker config under the preview key, or a null bundle when
            // there are no arguments.
            bundle.putSerializable("preview_config", pickerConfig);
        }

        folderAdapter = new FolderAdapter(folders);

        // The callback arrives later. It refills the shared list, refreshes both adapters and
        // resizes the popup for the new folder count.
        PhotoDirectoryLoader.loadDirectories(getActivity(), bundle, new PhotoDirectoryLoader.OnDirectoriesLoadedListener() {
            @Override
            public void onDirectoriesLoaded(List<PhotoDirectory> result) {

                PhotoPickerFragment.this.folders.clear();
                PhotoPickerFragment.this.folders.addAll(result);
                photoAdapter.notifyDataSetChanged();
                folderAdapter.notifyDataSetChanged();

                updatePopupHeight();
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.selector_fragment_photo_picker, container, false);

        RecyclerView rv = contentView.findViewById(R.id.rv_photos);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(pickerConfig.getShowColumnCount(), StaggeredGridLayoutManager.VERTICAL);
        // 防止第一行到顶部有空白区域
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(photoAdapter);
        rv.setItemAnimator(new DefaultItemAnimator());
        confirmButton = contentView.findViewById(R.id.button);

        // Applying the resource text first and the string content second makes the content win: if
        // both are set, the button shows the content string.
        if (pickerConfig.getBottomText() != 0) {
            confirmButton.setText(pickerConfig.getBottomText());
        }
        if (!TextUtils.isEmpty(pickerConfig.getBottomTextContent())) {
            confirmButton.setText(pickerConfig.getBottomTextContent());
        }

        // Treated as a color resource id; 0 means unset and keeps the layout's color.
        if (pickerConfig.getBottomTextColor() != 0) {
            confirmButton.setTextColor(getResources().getColor(pickerConfig.getBottomTextColor()));
        }

        if (getActivity() != null) {
            folderPopup = new ListPopupWindow(getActivity());
            folderPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            folderPopup.setAnchorView(confirmButton);
            folderPopup.setAdapter(folderAdapter);
            folderPopup.setModal(true);
            folderPopup.setDropDownGravity(Gravity.BOTTOM);
            folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    folderPopup.dismiss();
                    PhotoDirectory directory = folders.get(i);
                    confirmButton.setText(directory.getName());
                    confirmButton.setTextColor(getResources().getColor(R.color.white));
                    photoAdapter.setCurrentDirectory(i);
                    photoAdapter.notifyDataSetChanged();
                }
            });
        }

        photoAdapter.setOnItemCheckedChangeListener(new OnItemCheckedChangeListener() {
            @Override
            public void onItemChecked(View contentView, int position, boolean canPreview) {
                // When canPreview is true, the index is shifted down by one: grid position 3 opens
                // the preview at image 2.
                int showPosition = position;
                if (canPreview) {
                    showPosition = position - 1;
                }

                PhotoPreviewConfig previewConfig = PhotoPreviewConfig.ofDefaultConfig();
                // The preview receives every path of the current folder, not only the checked
                // ones. The cast below requires the host to be PhotoPickerActivity.
                previewConfig.setSelectedImages(photoAdapter.getCurrentFolderPaths());
                previewConfig.setShowPositionPhoto(showPosition);
                ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(previewConfig);
                ((PhotoPickerActivity) getActivity()).showPreviewFragment(fragment);
            }
        });

        photoAdapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the popup. It skips showing while the activity is finishing,
                // and it recomputes the height first because folders may have loaded since the
                // last show.
                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else if (!getActivity().isFinishing()) {
                    updatePopupHeight();
                    folderPopup.show();
                }
            }
        });

        return contentView;
    }

    /**
     * Both branches create the camera file; they differ only in how its Uri is built. The absolute
     * path goes into pickerConfig so that onActivityResult, scanMediaFile, onPhotoPicked and
     * onSaveInstanceState can find it.
     */
    private void openCamera() {
        File photoFile;
        Uri photoUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            photoFile = FileUtils.createCameraFile();
            photoUri = PhotoUtils.getUri(getActivity(), photoFile);
        } else {
            photoFile = FileUtils.createCameraFile();
            photoUri = Uri.fromFile(photoFile);
        }

        pickerConfig.setCacheDir(photoFile.getAbsolutePath());

        try {
            CameraUtils.startCamera(this, CameraUtils.createCameraIntent(photoUri), Constants.REQUEST_CAMERA);
        } catch (PSException e) {
            // If the camera cannot start, the activity finishes with whatever the grid already has
            // selected, because null makes returnResult fall back to the adapter.
            returnResult(null);
            e.printStackTrace();
        }
    }


    /**
     * Compression runs asynchronously after start(). Both callbacks bail out if the fragment was
     * detached, delete raw camera files unless reserve-raw is enabled, close the dialog and finish
     * the activity.
     */
    public void compressImages(ImagePaths paths){
        if(getActivity() != null && pickerConfig.isShowCompressDialog()) {
            progressDialog = CameraUtils.showProgressDialog(getActivity(), getActivity().getString(R.string.selector_compressing));
        }
        ImageCompressor
                .compress(getActivity(), compressConfig, paths.getPaths(), new OnPhotosLoadedListener() {
                    @Override
                    public void onPhotosLoaded(ArrayList<PhotoItem> result) {
                        // The screen was left while compressing: the result has nowhere to go.
                        if (getActivity() == null) return;
                        if (!compressConfig.isEnableReserveRaw()) {
                            removeCameraFiles(result);
                        }

                        if (progressDialog != null && !getActivity().isFinishing()) {
                            progressDialog.dismiss();
                        }

                        // Returns the paths of the compressed items rather than the grid
                        // selection.
                        returnResult(PhotoUtils.toPathList(result));
                    }

                    @Override
                    public void onPhotosLoadedWithTitle(ArrayList<PhotoItem> result, String photosTitle) {
                        if (getActivity() == null) return;
                        if (!compressConfig.isEnableReserveRaw()) {
                            removeCameraFiles(result);
                        }

                        if (progressDialog != null && !getActivity().isFinishing()) {
                            progressDialog.dismiss();
                        }

                        // null makes returnResult fall back to the adapter's selected photos, not
                        // the compressed items.
                        returnResult(null);
                    }
                })
                .start();
    }

    /**
     * 删除拍照生成的文件
     */
    private void removeCameraFiles(ArrayList<PhotoItem> result) {
        // Only files named "camera_…" are deleted. Each such item's path is then set to an
        // empty string.
        for (PhotoItem item : result) {
            if (new File(item.getPath()).getName().startsWith("camera_")) {
                FileUtils.deleteFile(item.getPath());
                item.setPath("");
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If crop is enabled, a crop output file is created and the camera photo is passed in as
        // the source. The early return defers onPhotoPicked until the crop result arrives.
        if (requestCode == Constants.REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            //拍照成功后打开裁剪界面
            if (pickerConfig.isOpenCropPhoto()) {
                // The previous crop cacheDir is passed in, and the new file's path overwrites it;
                // onPhotoPicked later prefers this path over the camera file.
                cropConfig.setCacheDir(FileUtils.createCropFile(getActivity(), cropConfig.getCacheDir()).getAbsolutePath());
                Uri absUri = Uri.fromFile(new File(cropConfig.getCacheDir()));

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    uri = PhotoUtils.getFileUri(getActivity(), new File(pickerConfig.getCacheDir()));
                } else {
                    uri = Uri.fromFile(new File(pickerConfig.getCacheDir()));
                }
                startActivityForResult(CameraUtils.createCropIntent(
                        cropConfig, uri, absUri), Constants.REQUEST_CAMERA_CROP);
                return;
            }

            onPhotoPicked();
        }

        // A camera result never matches here, so onPhotoPicked runs once per result: from the
        // branch above when there is no crop, or from here after a crop from either flow.
        if ((requestCode == Constants.REQUEST_CAMERA_CROP || requestCode == Constants.REQUEST_CROP_PHOTO)
                && resultCode == Activity.RESULT_OK) {

            onPhotoPicked();
        }
    }

    /**
     * Tells the media scanner about the camera file first. It then prefers the crop output path
     * over the raw camera path. The photo is added at the front of the first folder, with the
     * path's hashCode as its id, and becomes that folder's cover.
     */
    private void onPhotoPicked(){
        scanMediaFile();

        String cropPath = null;
        // With no folders loaded, cropPath stays null and nothing is inserted.
        if (folders.size() > 0) {
            if (TextUtils.isEmpty(cropConfig.getCacheDir())) {
                cropPath = pickerConfig.getCacheDir();
            } else {
                cropPath = cropConfig.getCacheDir();
            }

            PhotoDirectory directory = folders.get(0);
            directory.getPhotos().add(0, new PhotoItem(cropPath.hashCode(), cropPath));
            directory.setCoverPath(cropPath);
            photoAdapter.notifyDataSetChanged();
        }

        //如果是单选
        if (pickerConfig.getPhotoSelectMaxCount() <= 1 && pickerConfig.isOpenCropPhoto()) {
            // If folders was empty, an empty but non-null list is returned, so returnResult does
            // not fall back to the adapter's selection. With multi-select or no crop, the picker
            // stays open instead.
            ArrayList<String> selectedPhotos = new ArrayList<>();
            if (!TextUtils.isEmpty(cropPath)) {
                selectedPhotos.add(cropPath);
            }
            returnResult(selectedPhotos);
        }
    }

    /**
     * Called only from onDestroy; afterwards any callback that reads a config would fail.
     */
    private void clearConfigs() {
        pickerConfig = null;
        cropConfig = null;
        compressConfig = null;
    }

    /**
     * 通知系统扫描拍照生成的文件
     */
    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        // Returns early when no camera path was recorded, e.g. before the camera was ever opened.
        if (TextUtils.isEmpty(pickerConfig.getCacheDir())) {
            return;
        }
        File file = new File(pickerConfig.getCacheDir());
        Uri uri = Uri.fromFile(file);
        // The file Uri lets the system's media scanner index the new photo so other apps and later
        // loads can see it.
        mediaScanIntent.setData(uri);
        if (getActivity() != null) {
            getActivity().sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Does nothing when detached. Otherwise it sets RESULT_OK with the list under
     * "selected_photos" and finishes the host activity. A null list means the adapter's current
     * selection.
     */
    public void returnResult(ArrayList<String> photos) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selected_photos",
                photos == null ? getPhotoAdapter().getSelectedPhotos() : photos);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Persists the pending camera path so the value recorded before launching the camera is
        // still known when its result is handled after restoration.
        outState.putString("temp_pic", pickerConfig.getCacheDir());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("temp_pic")) {
            pickerConfig.setCacheDir(savedInstanceState.getString("temp_pic"));
        }
        super.onViewStateRestored(savedInstanceState);
    }

    //设置弹出的列表最大高度
    public void updatePopupHeight() {
        if (folderAdapter == null) {
            return;
        }
        int realCount = folderAdapter.getCount();
        // Caps the popup at four rows: 7 folders give a height of 4 item heights, and 2 folders
        // give 2.
        int maxCount = realCount >= 4 ? 4 : realCount;
        // The popup is created only in onCreateView, while the loader callback may call this
        // earlier.
        if (folderPopup != null) {
            folderPopup.setHeight(maxCount * getResources().getDimensionPixelOffset(R.dimen.selector_item_directory_height));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // folders is nulled at the end, so a second call returns here.
        if (folders == null) {
            return;
        }
        for (PhotoDirectory directory : folders) {
            // Each directory's lists are emptied in place before being dropped, so adapters still
            // holding them see them empty rather than stale.
            directory.getPhotoPaths().clear();
            directory.getPhotos().clear();
            directory.setPhotos(null);
        }
        folders.clear();
        folders = null;
        clearConfigs();
    }
}
