/*
 * Holds the editable fields of one car entry as plain properties with getters and setters. The six
 * Integer getters, for id, status, carTypeId, carProcedureId, validity and dealerId, return 0
 * instead of null. The BigDecimal, Long, Boolean and String getters return null when unset.
 * Several values come in pairs of a raw value and a display string, such as status with
 * statusString and carInStock with carInStockString, and nothing keeps a pair in step.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

public class EditCarDetail {

    private Integer id;

    /**
     * Two separate prices; neither getter derives one from the other.
     */
    private BigDecimal carTypePrice;

    private BigDecimal price;

    private Integer status;

    private String statusString;

    private String color;

    private String interiorColor;

    private String carName;

    private Integer carTypeId;

    private Long addDate;

    private String picUrl;

    /**
     * A boxed Boolean, so getCarInStock can return null, and unboxing that into a boolean throws
     * NullPointerException.
     */
    private Boolean carInStock;

    private String carInStockString;

    /**
     * procedureName and durationName are display strings that are set independently of the numeric
     * ids.
     */
    private String procedureName;

    private String durationName;

    private String remark;

    private String reviewRemark;

    private String curLocation;

    private Integer carProcedureId;

    /**
     * Read back as 0 when unset, so a missing validity looks the same as zero.
     */
    private Integer validity;

    private String salesArea;

    /**
     * Long fields such as addDate and deadlineDate get no null default.
     */
    private Long deadlineDate;

    private BigDecimal deposit;
    
    private Integer dealerId;
    
    private String dealerPhone;

    /**
     * Returns 0 when no dealer id was set, so callers cannot tell an unset value from a stored 0.
     */
    public Integer getDealerId() {
        return dealerId == null ? 0 : dealerId;
    }

    public void setDealerId(Integer dealerId) {
        this.dealerId = dealerId;
    }

    public String getDealerPhone() {
        return dealerPhone;
    }

    public void setDealerPhone(String dealerPhone) {
        this.dealerPhone = dealerPhone;
    }
    // 拒绝原因
    private String carSourceFeedback;

    public Integer getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public BigDecimal getCarTypePrice() {
        return carTypePrice;
    }

    public void setCarTypePrice(BigDecimal carTypePrice) {
        this.carTypePrice = carTypePrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Integer getStatus() {
        return status == null ? 0 : status;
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

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    /**
     * Returns 0 when unset, like getId and getStatus.
     */
    public Integer getCarTypeId() {
        return carTypeId == null ? 0 : carTypeId;
    }

    public void setCarTypeId(Integer carTypeId) {
        this.carTypeId = carTypeId;
    }

    public Long getAddDate() {
        return addDate;
    }

    public void setAddDate(Long addDate) {
        this.addDate = addDate;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Returns the boxed value as it is, null included.
     */
    public Boolean getCarInStock() {
        return carInStock;
    }

    public void setCarInStock(Boolean carInStock) {
        this.carInStock = carInStock;
    }

    public String getCarInStockString() {
        return carInStockString;
    }

    public void setCarInStockString(String carInStockString) {
        this.carInStockString = carInStockString;
    }

    /**
     * Returns 0 when unset; procedureName is stored separately and is not looked up from this id.
     */
    public Integer getCarProcedureId() {
        return carProcedureId == null ? 0 : carProcedureId;
    }

    public void setCarProcedureId(Integer carProcedureId) {
        this.carProcedureId = carProcedureId;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public Integer getValidity() {
        return validity == null ? 0 : validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }

    public String getDurationName() {
        return durationName;
    }

    public void setDurationName(String durationName) {
        this.durationName = durationName;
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

    public String getCurLocation() {
        return curLocation;
    }

    public void setCurLocation(String curLocation) {
        this.curLocation = curLocation;
    }

    public Long getDeadlineDate() {
        return deadlineDate;
    }

    public void setDeadlineDate(Long deadlineDate) {
        this.deadlineDate = deadlineDate;
    }

    /**
     * A BigDecimal that may be null.
     */
    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public String getSalesArea() {
        return salesArea;
    }

    public void setSalesArea(String salesArea) {
        this.salesArea = salesArea;
    }

    public String getCarSourceFeedback() {
        return carSourceFeedback;
    }

    public void setCarSourceFeedback(String carSourceFeedback) {
        this.carSourceFeedback = carSourceFeedback;
    }
}
