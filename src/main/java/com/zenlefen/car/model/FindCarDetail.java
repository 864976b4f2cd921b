/*
 * Plain holder for the fields of one car demand's detail view, filled through its setters and read
 * through its getters with no conversion in between. Unlike the list row, no getter here
 * substitutes a default, so every field, numbers included, reads null until set.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

/**
 * A car demand as shown in its detail screen.
 */
public class FindCarDetail {

    private String carName;
    /**
     * Status arrives as ready-made text; no numeric status code is kept here.
     */
    private String statusString;
    private String location;
    private String area;
    private String dealerName;
    private String remark;
    /**
     * Nullable Long; DateUtils.formatDateTime turns a null into an empty text rather than failing.
     */
    private Long addDate;
    /**
     * A description text, not a time value, so it is shown as given.
     */
    private String expiryTimeDescription;
    private String color;
    private String interiorColor;
    /**
     * Both prices are BigDecimal so their decimal digits stay exact; BigDecimalUtils' arithmetic
     * gives null, or an empty text, when one of them is null.
     */
    private BigDecimal price;
    private BigDecimal expectedPrice;

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getAddDate() {
        return addDate;
    }

    public void setAddDate(Long addDate) {
        this.addDate = addDate;
    }

    public String getExpiryTimeDescription() {
        return expiryTimeDescription;
    }

    public void setExpiryTimeDescription(String expiryTimeDescription) {
        this.expiryTimeDescription = expiryTimeDescription;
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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getExpectedPrice() {
        return expectedPrice;
    }

    public void setExpectedPrice(BigDecimal expectedPrice) {
        this.expectedPrice = expectedPrice;
    }
}
