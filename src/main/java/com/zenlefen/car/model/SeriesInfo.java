/*
 * Pairs a sub-brand name with its list of SeriesItem entries; the getter returns the stored list
 * itself, so it is null until set and shared with whoever set it.
 */
package com.zenlefen.car.model;

import java.util.List;

/**
 * The series of one sub-brand.
 */
public class SeriesInfo {

    private String name;
    private List<SeriesItem> carSeries;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SeriesItem> getCarSeries() {
        return carSeries;
    }

    public void setCarSeries(List<SeriesItem> carSeries) {
        this.carSeries = carSeries;
    }
}
