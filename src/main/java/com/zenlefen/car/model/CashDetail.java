/*
 * Detail bean for one cash deposit: order number, car name, four money figures, a voucher picture
 * string, two remarks and two times. Every getter returns its field unchanged, so any field can be
 * null and no getter supplies a default.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

/**
 * A cash deposit as shown in its detail screen.
 */
public class CashDetail {

    private String orderNumber;
    private String carName;
    /**
     * Total price, earnest, payment amount and deposit are stored side by side; this class
     * computes none from the others, so nothing here makes them add up.
     */
    private BigDecimal totalPrice;
    private BigDecimal earnest;
    private BigDecimal paymentAmount;
    private BigDecimal deposit;
    private String voucherPic;
    /**
     * remark and reviewRemark are separate fields; setting one never touches the other.
     */
    private String remark;
    private String reviewRemark;
    /**
     * addTime and auditTime are boxed Longs with no default; auditTime can be null while addTime
     * is set, so read each with its own null check.
     */
    private Long addTime;
    private Long auditTime;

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

    public String getVoucherPic() {
        return voucherPic;
    }

    public void setVoucherPic(String voucherPic) {
        this.voucherPic = voucherPic;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReviewRemark() {
        return reviewRemark;
    }

    public void setReviewRemark(String reviewRemark) {
        this.reviewRemark = reviewRemark;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public Long getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(Long auditTime) {
        this.auditTime = auditTime;
    }
}
