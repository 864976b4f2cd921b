/*
 * Pairs one letter with its list of BrandsEntity items; the list is stored and returned as the
 * same reference, and is null until set.
 */
package com.zenlefen.car.model;

import java.util.List;

/**
 * Brands grouped under one initial letter.
 */
public class AllBrands {

    private String letter;
    private List<BrandsEntity> brand;

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public List<BrandsEntity> getBrand() {
        return brand;
    }

    public void setBrand(List<BrandsEntity> brand) {
        this.brand = brand;
    }
}
