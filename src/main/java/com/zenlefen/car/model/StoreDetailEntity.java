/*
 * Plain holder for one stock-out apply: codes, names, VIN, colour, configuration, remark and an
 * apply time, all as given. Only stockId has a default; every other getter returns null until set.
 */
package com.zenlefen.car.model;

/**
 * A stock-out apply as shown in its detail and edit screens.
 */
public class StoreDetailEntity {

    private String applyCode;
    /**
     * Status arrives as display text only; no numeric code is kept.
     */
    private String statusString;
    private String dealerName;
    private String carName;
    private String vin;
    private String color;
    /**
     * Configuration as one free text, not a structured list.
     */
    private String carConfig;
    private String remark;
    /**
     * Nullable Long time; DateUtils.formatDateTime gives an empty text for null.
     */
    private Long applyTime;
    /**
     * Kept beside applyCode as a separate numeric id; the getter turns null into 0, so an unset
     * stockId and a real 0 look the same.
     */
    private Integer stockId;

    public String getApplyCode() {
        return applyCode;
    }

    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCarConfig() {
        return carConfig;
    }

    public void setCarConfig(String carConfig) {
        this.carConfig = carConfig;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Long applyTime) {
        this.applyTime = applyTime;
    }

    public Integer getStockId() {
        return stockId == null ? 0 : stockId;
    }

    public void setStockId(Integer stockId) {
        this.stockId = stockId;
    }
}
