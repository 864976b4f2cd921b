/*
 * Plain holder for one row of a car demand list. It carries both a numeric status and its display
 * text, plus a quote count, and two getters default missing values to zero while the rest return
 * null until set.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

/**
 * A row of the car demand lists.
 */
public class FindCarList {

    private Integer id;
    private Integer carTypeId;
    private String carName;
    /**
     * Numeric status kept next to the display text in statusString; unlike id and quoteCount it is
     * returned as stored, possibly null.
     */
    private Integer status;
    private String statusString;
    private String color;
    private String interiorColor;
    private BigDecimal price;
    private String dealerName;
    private Long addDate;
    private Integer quoteCount;
    private String expiryTimeDescription;

    /**
     * A missing id reads as 0, so callers get a value without a null check, but an unset id cannot
     * be told apart from a real 0.
     */
    public Integer getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(Integer carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public Integer getStatus() {
        return status;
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

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public Long getAddDate() {
        return addDate;
    }

    public void setAddDate(Long addDate) {
        this.addDate = addDate;
    }

    /**
     * A missing count reads as 0, so a row whose count was never set still shows a number.
     */
    public Integer getQuoteCount() {
        return quoteCount == null ? 0 : quoteCount;
    }

    public void setQuoteCount(Integer quoteCount) {
        this.quoteCount = quoteCount;
    }

    public String getExpiryTimeDescription() {
        return expiryTimeDescription;
    }

    public void setExpiryTimeDescription(String expiryTimeDescription) {
        this.expiryTimeDescription = expiryTimeDescription;
    }
}
