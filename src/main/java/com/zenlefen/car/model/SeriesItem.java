/*
 * Holds a series id and name; a missing id reads 0, and the name stays null until set.
 */
package com.zenlefen.car.model;

/**
 * A car series.
 */
public class SeriesItem {

    private Integer id;
    private String name;

    public Integer getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
