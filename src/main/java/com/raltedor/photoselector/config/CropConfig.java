/*
 * Holds crop settings (aspect ratio, output size, cache directory) as a Serializable value that
 * can travel in a Bundle. The constructor is private, so instances come only from getDefaultConfig
 * or the nested Builder. Both start from a 1:1 aspect and an 800 by 800 output with no cache
 * directory.
 */
package com.raltedor.photoselector.config;

import java.io.Serializable;

public class CropConfig implements Serializable{

    /**
     * Setters accept any int, including zero or negative values, without checks.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private int outputX = 800;
    private int outputY = 800;
    /**
     * Null until set; no directory is chosen here.
     */
    private String cacheDir;

    private CropConfig(){}

    public static CropConfig getDefaultConfig(){
        return new CropConfig();
    }

    public int getAspectX() {
        return aspectX;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public void setOutputX(int outputX) {
        this.outputX = outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public void setOutputY(int outputY) {
        this.outputY = outputY;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder creates this one instance and each call mutates it. build returns that same
         * object, so builder calls made after build still change it.
         */
        private CropConfig config = new CropConfig();

        private Builder(){}

        public Builder aspectX(int aspectX) {
            config.setAspectX(aspectX);
            return this;
        }

        public Builder aspectY(int aspectY) {
            config.setAspectY(aspectY);
            return this;
        }

        public Builder outputX(int outputX) {
            config.setOutputX(outputX);
            return this;
        }

        public Builder outputY(int outputY) {
            config.setOutputY(outputY);
            return this;
        }

        public Builder cacheDir(String cacheDir) {
            config.setCacheDir(cacheDir);
            return this;
        }

        public CropConfig build(){
            return config;
        }
    }
}
