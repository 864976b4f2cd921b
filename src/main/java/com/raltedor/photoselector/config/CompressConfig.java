/*
 * Holds the compress limits, fixed at their defaults. The constructor is private, so instances
 * come from getDefaultConfig.
 */
package com.raltedor.photoselector.config;

import java.io.Serializable;

/**
 * Compress settings, Serializable so they can travel in a Bundle. By default the longer side is
 * cut to 1280 pixels, the file to about 200 KB, and the original files are kept.
 */
public class CompressConfig implements Serializable {

    private int maxPixel = 1280;
    /**
     * In bytes (204800), compared with both the source file length and the encoded JPEG size.
     */
    private int maxSize = 200 * 1024;
    private boolean enableReserveRaw = true;

    private CompressConfig() {}

    public static CompressConfig getDefaultConfig() {
        return new CompressConfig();
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isEnableReserveRaw() {
        return enableReserveRaw;
    }
}
