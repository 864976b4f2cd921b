/*
 * Holds an int id and a display text; the id is a primitive, so it is 0 until set.
 */
package com.zenlefen.car.model;

/**
 * One entry of a plain pick list (areas, validities, procedures, ...).
 */
public class ItemEntity {

    private int id;
    private String text;

    public ItemEntity() {
    }

    /**
     * Text-only entry: the id stays 0.
     */
    public ItemEntity(String text) {
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
