/*
 * Wraps a list of PhotoItem without copying it; getPaths returns that same list.
 */
package com.raltedor.photoselector.model;

import java.util.ArrayList;

/**
 * The photos handed to the compressor.
 */
public class ImagePaths {

    private ArrayList<PhotoItem> paths;

    private ImagePaths(ArrayList<PhotoItem> paths) {
        this.paths = paths;
    }

    public static ImagePaths of(ArrayList<PhotoItem> paths) {
        return new ImagePaths(paths);
    }

    public ArrayList<PhotoItem> getPaths() {
        return paths;
    }
}
