/*
 * Holds one picked photo: its numeric id, its source path and, once set, the path of a processed
 * copy.
 */
package com.raltedor.photoselector.model;

/**
 * One picked photo: its MediaStore id, its path, and the path of its compressed copy once
 * ImageCompressor has made one (empty until then).
 */
public class PhotoItem {

    private int id;
    private String path;
    /**
     * Null until setProcessedPath is called; nothing in this class fills it.
     */
    private String processedPath;

    public PhotoItem(int id, String path) {
        this.id = id;
        this.path = path;
    }

    /**
     * The path's hash code serves as the id, as for photos taken with the camera.
     */
    public static PhotoItem fromPath(String path) {
        // Equal paths always give equal ids, and the id may be negative because hashCode can be.
        return new PhotoItem(path.hashCode(), path);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getProcessedPath() {
        return processedPath;
    }

    public void setProcessedPath(String processedPath) {
        this.processedPath = processedPath;
    }
}
