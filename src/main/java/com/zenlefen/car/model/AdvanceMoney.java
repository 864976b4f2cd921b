/*
 * Carries the summary of one advance order for a list row: id, order number, car and dealer names,
 * status text, payment amount and pay date. Only getId substitutes a default, turning null into 0;
 * every other getter can return null.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

/**
 * A row of an advance order list.
 */
public class AdvanceMoney {

    /**
     * An id of 0 from getId can mean either an unset id or a real 0.
     */
    private Integer id;
    private String orderNumber;
    private String carName;
    private String dealerName;
    private String statusString;
    private BigDecimal paymentAmount;
    /**
     * Boxed Long with no default; null when absent.
     */
    private Long payDate;

    public Integer getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public Long getPayDate() {
        return payDate;
    }

    public void setPayDate(Long payDate) {
        this.payDate = payDate;
    }
}
