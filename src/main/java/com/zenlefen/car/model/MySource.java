/*
 * Plain holder for one car source row: names, colours, a picture address, two prices and a stock
 * text. The id and status getters default a missing value to 0; all other getters return null
 * until set.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

/**
 * A row of the car source lists.
 */
public class MySource {

    private Integer id;
    private String carName;
    /**
     * Numeric status kept beside its display text statusString; the getter turns null into 0 so
     * comparisons never unbox null.
     */
    private Integer status;
    private String statusString;
    private String picUrl;
    private String color;
    private String interiorColor;
    /**
     * Two separate exact BigDecimal prices, both null until set; nothing here relates one to the
     * other.
     */
    private BigDecimal carTypePrice;
    private BigDecimal price;
    /**
     * Stock state arrives as ready text rather than as a flag.
     */
    private String carInStockString;

    /**
     * An unset id reads 0, the same as a real id of 0.
     */
    public Integer getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public Integer getStatus() {
        return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getInteriorColor() {
        return interiorColor;
    }

    public void setInteriorColor(String interiorColor) {
        this.interiorColor = interiorColor;
    }

    public BigDecimal getCarTypePrice() {
        return carTypePrice;
    }

    public void setCarTypePrice(BigDecimal carTypePrice) {
        this.carTypePrice = carTypePrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getCarInStockString() {
        return carInStockString;
    }

    public void setCarInStockString(String carInStockString) {
        this.carInStockString = carInStockString;
    }
}
