/*
 * Plain holder for one logistics row: an order number, a car name, two fees and a time. Its id and
 * status getters turn a missing value into 0; every other getter returns null until set.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

/**
 * A row of the logistics lists.
 */
public class LogisticsBase {

    private Integer id;
    private Integer status;
    private String orderNumber;
    private String carName;
    /**
     * Two fees kept separately as exact BigDecimal values; neither is derived from the other here.
     */
    private BigDecimal logisticsFee;
    private BigDecimal basicFee;
    private Long addDate;

    public Integer getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * A missing status reads 0, so code comparing it with numeric codes never unboxes null; an
     * unset status then looks the same as a real status 0.
     */
    public Integer getStatus() {
        return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public BigDecimal getLogisticsFee() {
        return logisticsFee;
    }

    public void setLogisticsFee(BigDecimal logisticsFee) {
        this.logisticsFee = logisticsFee;
    }

    public BigDecimal getBasicFee() {
        return basicFee;
    }

    public void setBasicFee(BigDecimal basicFee) {
        this.basicFee = basicFee;
    }

    public Long getAddDate() {
        return addDate;
    }

    public void setAddDate(Long addDate) {
        this.addDate = addDate;
    }
}
