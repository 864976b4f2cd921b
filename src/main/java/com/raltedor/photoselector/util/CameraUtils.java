/*
 * Builds intents for the system crop action and for image capture, starts the camera from a
 * fragment after checking that the device has one, and shows a progress dialog. Both intents tell
 * the target app to write into the output Uri the caller passes and grant it read access. The
 * request code given to startCamera comes back in the fragment's onActivityResult.
 */
package com.raltedor.photoselector.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.raltedor.photoselector.R;
import com.raltedor.photoselector.config.CropConfig;
import com.raltedor.photoselector.exception.PSException;
import com.raltedor.photoselector.exception.PSExceptionType;

public class CameraUtils {

    public static Intent createCropIntent(CropConfig cropConfig, Uri uri,Uri outPutUri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra("noFaceDetection", true);
        intent.setDataAndType(uri, Constants.MIME_IMAGE_ANY);
        intent.putExtra("crop", "true");
        // The aspect extras are set only when the product is positive, e.g. 1 and 1 gives 1 and
        // sets both; a 0 on either side leaves the crop ratio free.
        if (cropConfig.getAspectX() * cropConfig.getAspectY() > 0) {
            intent.putExtra("aspectX", cropConfig.getAspectX());
            intent.putExtra("aspectY", cropConfig.getAspectY());
        }
        // The same product test decides the fixed output size, e.g. 0 and 300 gives 0 and sends no
        // size.
        if (cropConfig.getOutputX() * cropConfig.getOutputY() > 0) {
            intent.putExtra("outputX", cropConfig.getOutputX());
            intent.putExtra("outputY", cropConfig.getOutputY());
        }
        //入参outpath
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        //联想专属，返回数据
        intent.putExtra("return-data", isLenovoDevice());
        // The format is passed as the enum name string, JPEG.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }


    /**
     * With EXTRA_OUTPUT set, the camera app writes the full photo to outPutUri rather than
     * returning it in the result intent.
     */
    public static Intent createCameraIntent(Uri outPutUri) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        return intent;
    }

    /**
     * 判断当前设备是不是联想
     */
    private static boolean isLenovoDevice() {

        // Runs on every call, so each built crop intent logs the release and SDK level.
        Log.i("CameraCrop", "release:" + Build.VERSION.RELEASE +
                "sdk:" + Build.VERSION.SDK_INT);

        String manufacturer = Build.MANUFACTURER;
        // Matching is case-insensitive and by substring; a null or empty manufacturer gives false.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("lenovo")) {
            return true;
        }

        return false;
    }

    /**
     * 开启相机
     */
    public static void startCamera(Fragment fragment, Intent intent, int requestCode) throws PSException {

        // A missing or detached fragment is reported as no camera, without a toast.
        if (fragment == null || fragment.getActivity() == null) {
            throw new PSException(PSExceptionType.TYPE_NO_CAMERA);
        }
        PackageManager packageManager = fragment.getActivity().getPackageManager();

        // The back-camera feature, the front-camera feature or a positive camera count each count
        // as having a camera.
        boolean hasCamera = packageManager.hasSystemFeature((PackageManager.FEATURE_CAMERA))
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || Camera.getNumberOfCameras() > 0;

        if (hasCamera) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getText(R.string.selector_no_camera), Toast.LENGTH_SHORT).show();
            // The user sees the toast and the caller still gets the exception, so callers must
            // catch it.
            throw new PSException(PSExceptionType.TYPE_NO_CAMERA);
        }
    }

    /**
     * Only the first tip is used as the title; with none, the default tips string is used. Returns
     * null for a null or finishing activity, so callers must check for null. The dialog is not
     * cancelable, so the caller has to dismiss it.
     */
    public static ProgressDialog showProgressDialog(Activity activity, String... tips) {

        if (null != activity && !activity.isFinishing()) {
            String title = activity.getString(R.string.selector_tips);
            if (tips != null && tips.length > 0)
                title = tips[0];

            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(title);
            progressDialog.setCancelable(false);
            progressDialog.show();

            return progressDialog;
        }

        return null;
    }

}
