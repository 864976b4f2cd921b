/*
 * Stores the default placeholder and error drawables for ImageLoader requests. It also starts
 * Glide with a disk LRU cache in the given folder, capped at 100 MiB (104857600 bytes). Call init
 * before the first request so that the defaults apply.
 */
package com.raltedor.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

/**
 * One-time set-up of the image loader {@link ImageLoader}: the disk cache folder and the default
 * placeholder and error images.
 */
public final class ImageLoaderConfig {

    /** Most bytes the disk cache keeps. */
    private static final long DISK_CACHE_SIZE = 100L * 1024 * 1024;

    private ImageLoaderConfig() {
    }

    public static void init(Context context, String cacheDir, int placeholderRes, int errorRes) {
        ImageLoader.defaultPlaceholder = placeholderRes;
        ImageLoader.defaultError = errorRes;
        // The application context is passed so that Glide does not keep a reference to the
        // Activity or other component given here.
        Glide.init(context.getApplicationContext(),
                new GlideBuilder().setDiskCache(new DiskLruCacheFactory(cacheDir, DISK_CACHE_SIZE)));
    }
}
