/*
 * Plain holder for one stock-out list row; it repeats the apply code, names, VIN and status text
 * of StoreDetailEntity but carries the row's own id in place of stockId.
 */
package com.zenlefen.car.model;

/**
 * A row of the stock-out lists.
 */
public class StoreEntity {

    private Integer id;
    private String applyCode;
    private String carName;
    private String dealerName;
    private String vin;
    private String statusString;
    /**
     * Nullable Long time; only the id getter in this class defaults.
     */
    private Long applyTime;

    /**
     * A missing id reads 0, so callers never unbox null, but an unset id equals a real 0.
     */
    public Integer getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getApplyCode() {
        return applyCode;
    }

    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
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

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public Long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Long applyTime) {
        this.applyTime = applyTime;
    }
}
