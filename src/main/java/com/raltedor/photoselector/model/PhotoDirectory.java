/*
 * Holds one folder's name, cover, date and photos as PhotoItem entries. A directory's identity is
 * decided by its id alone.
 */
package com.raltedor.photoselector.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One image folder (a MediaStore bucket, or "ALL"). Two directories are equal when their ids are,
 * which is how the loader finds the folder a row belongs to.
 */
public class PhotoDirectory {

    private String id;
    private String name;
    private String coverPath;
    private long dateAdded;
    /**
     * Starts as an empty list that addPhoto appends to. setPhotos swaps in the caller's list,
     * which getPhotos then returns directly.
     */
    private List<PhotoItem> photos = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoItem> photos) {
        this.photos = photos;
    }

    /**
     * Appends, so photo order is the order of the calls.
     */
    public void addPhoto(int id, String path) {
        photos.add(new PhotoItem(id, path));
    }

    /**
     * A new list of the photos' paths, in the same order.
     */
    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>(photos.size());
        for (PhotoItem photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoDirectory)) return false;
        String otherId = ((PhotoDirectory) o).id;
        // Name, cover and photos play no part in equality, and two directories with null ids are
        // equal.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals, so directories work in hash-based
        // collections.
        return id == null ? 0 : id.hashCode();
    }
}
