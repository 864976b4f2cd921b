/*
 * Serializable bean for an order a chargeback can be applied for: id, order number, car name,
 * total price, deposit and earnest. Only getId supplies a default, 0 for null.
 */
package com.zenlefen.car.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An order a chargeback can be applied for.
 */
public class ChargeBackEntity implements Serializable {

    /**
     * An id of 0 from getId may mean the id was never set.
     */
    private Integer id;
    private String orderNumber;
    private String carName;
    /**
     * The three amounts are independent BigDecimals; none is derived from another here, and each
     * reads null when unset.
     */
    private BigDecimal totalPrice;
    private BigDecimal deposit;
    private BigDecimal earnest;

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

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public BigDecimal getEarnest() {
        return earnest;
    }

    public void setEarnest(BigDecimal earnest) {
        this.earnest = earnest;
    }
}
