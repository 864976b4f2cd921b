/*
 * Serializable bean for an order that a cash deposit can be added to: its order id and number, car
 * name and four money figures. getCarOrderId turns null into 0; the money getters return null when
 * unset.
 */
package com.zenlefen.car.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An order a cash deposit can be added for.
 */
public class CashItemEntity implements Serializable {

    /**
     * carOrderId is numeric and orderNumber is text; they are stored separately and never checked
     * against each other.
     */
    private Integer carOrderId;
    private String orderNumber;
    private String carName;
    /**
     * No serialVersionUID is declared, so the runtime derives one from the class, and adding or
     * removing a field changes it.
     */
    private BigDecimal totalPrice;
    private BigDecimal earnest;
    private BigDecimal paymentAmount;
    private BigDecimal deposit;

    public Integer getCarOrderId() {
        return carOrderId == null ? 0 : carOrderId;
    }

    public void setCarOrderId(Integer carOrderId) {
        this.carOrderId = carOrderId;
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

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public BigDecimal getEarnest() {
        return earnest;
    }

    public void setEarnest(BigDecimal earnest) {
        this.earnest = earnest;
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }
}
