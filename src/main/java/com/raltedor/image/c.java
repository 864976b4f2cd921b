package com.raltedor.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

/**
 * One-time set-up of the image loader {@link b_2}: the disk cache folder and the default
 * placeholder and error images.
 */
public final class c {

    /** Most bytes the disk cache keeps. */
    private static final long DISK_CACHE_SIZE = 100L * 1024 * 1024;

    private c() {
    }

    public static void a(Context context, String cacheDir, int placeholderRes, int errorRes) {
        b_2.defaultPlaceholder = placeholderRes;
        b_2.defaultError = errorRes;
        Glide.init(context.getApplicationContext(),
                new GlideBuilder().setDiskCache(new DiskLruCacheFactory(cacheDir, DISK_CACHE_SIZE)));
    }
}
