/*
 * Processes photos on one new thread in list order, then posts a single onPhotosLoaded call,
 * carrying the same list, to the main thread. Each photo is sized with a bounds-only decode. One
 * over the limits is decoded with subsampling, scaled to the pixel limit, re-encoded as JPEG at
 * falling quality, and written to a new cache file whose path is set on the photo in place.
 */
package com.raltedor.photoselector.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.raltedor.photoselector.config.CompressConfig;
import com.raltedor.photoselector.listener.OnFinishListener.OnPhotosLoadedListener;
import com.raltedor.photoselector.model.PhotoItem;
import com.raltedor.photoselector.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Compresses photos on a worker thread: a photo whose longer side or file size is over the
 * config's limits is scaled down and saved as a JPEG under the cache folder "compress_cache",
 * and that file becomes the photo's processed path. Photos within the limits, and files that
 * cannot be read, keep their own path. The listener hears onPhotosLoaded on the main thread.
 */
public class ImageCompressor {

    private final File cacheDir;
    private final CompressConfig config;
    private final ArrayList<PhotoItem> photos;
    private final OnPhotosLoadedListener listener;

    /**
     * Reached only through compress, and nothing runs until start is called.
     */
    private ImageCompressor(Context context, CompressConfig config, ArrayList<PhotoItem> photos,
                            OnPhotosLoadedListener listener) {
        this.cacheDir = new File(context.getCacheDir(), Constants.COMPRESS_CACHE_DIR);
        this.config = config;
        this.photos = photos;
        this.listener = listener;
    }

    public static ImageCompressor compress(Context context, CompressConfig config, ArrayList<PhotoItem> photos,
                                           OnPhotosLoadedListener listener) {
        return new ImageCompressor(context, config, photos, listener);
    }

    public void start() {
        // The handler is bound to the main looper, so start may be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < photos.size(); i++) {
                    compressPhoto(photos.get(i), i);
                }
                // Posted after every photo is handled, skipped ones included.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPhotosLoaded(photos);
                    }
                });
            }
        }).start();
    }

    private void compressPhoto(PhotoItem photo, int index) {
        File source = new File(photo.getPath());
        // A path that is missing or is not a plain file keeps its own path.
        if (!source.isFile()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size and allocates no pixels. A file that is not an
        // image reports a size of 0 or less and is skipped.
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        // A photo is skipped only if both limits hold. A 1000-pixel photo of 500 KB still goes on,
        // with sample size 1 and no scaling, and is only re-encoded.
        if (longer <= 0 || (longer <= config.getMaxPixel() && source.length() <= config.getMaxSize())) {
            return;
        }

        // Decode at the largest power-of-two reduction that stays at or above the limit, then
        // scale the rest of the way.
        int sampleSize = 1;
        // Example with a limit of 1280: a 4000x3000 photo keeps 2 (2000 >= 1280) and stops at 4
        // (1000 < 1280), so it decodes at 2000x1500.
        while (longer / (sampleSize * 2) >= config.getMaxPixel()) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return;
        }
        int decodedLonger = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLonger > config.getMaxPixel()) {
            // Continuing the example, scale 1280 / 2000 = 0.64 gives 1280x960; each side is kept
            // at 1 pixel or more.
            float scale = (float) config.getMaxPixel() / decodedLonger;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the source bitmap itself, which must not be recycled
            // in that case.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        // Lowers the JPEG quality in steps of 10 until the data fits, down to 10.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // At most nine encodes, from 90 down to 10. Output still over the limit at quality 10 is
        // kept anyway.
        while (out.size() > config.getMaxSize() && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        // If the folder cannot be created, the photo keeps its path.
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            return;
        }
        // Time plus list index keeps file names apart within one run.
        File target = new File(cacheDir, "compress_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(target)) {
            out.writeTo(fos);
            photo.setProcessedPath(target.getAbsolutePath());
        } catch (IOException e) {
            // A write error is only logged, and the processed path is not set.
            e.printStackTrace();
        }
    }
}
