/*
 * Pairs an upload token with the storage key; both are plain text, returned as stored and null
 * until set.
 */
package com.zenlefen.car.model;

/**
 * An upload token and the key the file is stored under.
 */
public class QiniuEntity {

    private String token;
    private String key;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
