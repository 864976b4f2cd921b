/*
 * Plain holder of a brand name and its icon text; both are stored and returned as given, null
 * until set.
 */
package com.zenlefen.car.model;

/**
 * A hot brand of the source search screen.
 */
public class HotBrandsItem {

    private String carBrandName;
    private String icon;

    public String getCarBrandName() {
        return carBrandName;
    }

    public void setCarBrandName(String carBrandName) {
        this.carBrandName = carBrandName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
