/*
 * List-row bean for a cash deposit: id, order number, car name, deposit amount and add time. getId
 * turns null into 0; the other getters pass fields through unchanged, so deposit and addTime can
 * be null.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

/**
 * A row of the cash deposit lists.
 */
public class CashDeposit {

    private Integer id;
    private String orderNumber;
    private String carName;
    private BigDecimal deposit;
    /**
     * Boxed Long; unboxing a null addTime throws NullPointerException.
     */
    private Long addTime;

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

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }
}
