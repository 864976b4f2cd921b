/*
 * Holds the fields of one charge-back detail as plain properties with getters and setters, with no
 * logic apart from a null default for the id. Amounts are BigDecimal and times are Long, and like
 * the strings they come back null when unset.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

public class ChargeBackDetail {

    /**
     * Boxed so that it can be absent, but getId reports an absent id as 0.
     */
    private Integer id;

    private String orderNumber;

    private String materialManagementReviewRemark;

    private String carName;

    /**
     * Three separate amounts; no getter adds them or checks one against another.
     */
    private BigDecimal totalPrice;

    private BigDecimal deposit;

    private BigDecimal earnest;

    /**
     * Both times are boxed Long, so callers that unbox them must handle null.
     */
    private Long backTime;

    private Long backSuccessTime;

    private String riskManagementReviewRemark;

    private String backRemark;

    /**
     * Returns 0 instead of null when no id was set, so callers can unbox it directly.
     */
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

    public String getMaterialManagementReviewRemark() {
        return materialManagementReviewRemark;
    }

    public void setMaterialManagementReviewRemark(String materialManagementReviewRemark) {
        this.materialManagementReviewRemark = materialManagementReviewRemark;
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

    public Long getBackTime() {
        return backTime;
    }

    public void setBackTime(Long backTime) {
        this.backTime = backTime;
    }

    public Long getBackSuccessTime() {
        return backSuccessTime;
    }

    public void setBackSuccessTime(Long backSuccessTime) {
        this.backSuccessTime = backSuccessTime;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public String getRiskManagementReviewRemark() {
        return riskManagementReviewRemark;
    }

    public void setRiskManagementReviewRemark(String riskManagementReviewRemark) {
        this.riskManagementReviewRemark = riskManagementReviewRemark;
    }

    public BigDecimal getEarnest() {
        return earnest;
    }

    public void setEarnest(BigDecimal earnest) {
        this.earnest = earnest;
    }

    public String getBackRemark() {
        return backRemark;
    }

    public void setBackRemark(String backRemark) {
        this.backRemark = backRemark;
    }
    
}
