/*
 * Holds a version text and an address, both plain strings; nothing here parses or compares
 * versions.
 */
package com.zenlefen.car.model;

/**
 * The newest app version and where its apk is.
 */
public class Version {

    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
