/*
 * List-row bean for a chargeback: id, order number, status text, car name and deposit. getId turns
 * null into 0, so a row built without an id reads as id 0; the rest return null when unset.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

/**
 * A row of the chargeback lists.
 */
public class ChargeBack {

    private Integer id;
    private String orderNumber;
    /**
     * Status is held as text with no numeric code beside it.
     */
    private String statusString;
    private String carName;
    private BigDecimal deposit;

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

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }
}
