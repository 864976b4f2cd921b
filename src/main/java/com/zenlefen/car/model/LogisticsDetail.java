/*
 * Holds the fields of one logistics record as plain properties with getters and setters. Only
 * getStatus replaces null, returning 0; the fee amounts, time values and strings come back null
 * when unset. Mileage, estimated days and estimated inspection time are kept as Strings, so no
 * arithmetic or parsing is done on them here.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

public class LogisticsDetail {

    private String supplierName;

    /**
     * basicFee and logisticsFee are separate BigDecimal amounts; nothing here adds or compares
     * them.
     */
    private BigDecimal basicFee;

    private String mileage;

    /**
     * The numeric status and statusString are set independently, and changing one does not update
     * the other.
     */
    private Integer status;

    private String statusString;

    private String estimeatedDays;

    /**
     * Supplier person, phone and address are separate strings with no validation.
     */
    private String supplierPerson;

    private String logisticsCompanyName;

    /**
     * driverInfo is a single String; any structure inside it is left to the caller.
     */
    private String driverInfo;

    private String destination;

    private String estimatedInspectTime;

    private String supplierAddress;

    private BigDecimal logisticsFee;

    private String supplierPhone;

    private String comment;
    
    /**
     * addTime and confirmDate are boxed Longs and may be null.
     */
    private Long addTime;
    
    private Long confirmDate;

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public BigDecimal getBasicFee() {
        return basicFee;
    }

    public void setBasicFee(BigDecimal basicFee) {
        this.basicFee = basicFee;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    /**
     * Returns 0 when unset, so an unset status reads the same as a stored 0.
     */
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

    public String getEstimeatedDays() {
        return estimeatedDays;
    }

    public void setEstimeatedDays(String estimeatedDays) {
        this.estimeatedDays = estimeatedDays;
    }

    public String getSupplierPerson() {
        return supplierPerson;
    }

    public void setSupplierPerson(String supplierPerson) {
        this.supplierPerson = supplierPerson;
    }

    public String getLogisticsCompanyName() {
        return logisticsCompanyName;
    }

    public void setLogisticsCompanyName(String logisticsCompanyName) {
        this.logisticsCompanyName = logisticsCompanyName;
    }

    public String getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(String driverInfo) {
        this.driverInfo = driverInfo;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getEstimatedInspectTime() {
        return estimatedInspectTime;
    }

    public void setEstimatedInspectTime(String estimatedInspectTime) {
        this.estimatedInspectTime = estimatedInspectTime;
    }

    public String getSupplierAddress() {
        return supplierAddress;
    }

    public void setSupplierAddress(String supplierAddress) {
        this.supplierAddress = supplierAddress;
    }

    public BigDecimal getLogisticsFee() {
        return logisticsFee;
    }

    public void setLogisticsFee(BigDecimal logisticsFee) {
        this.logisticsFee = logisticsFee;
    }

    public String getSupplierPhone() {
        return supplierPhone;
    }

    public void setSupplierPhone(String supplierPhone) {
        this.supplierPhone = supplierPhone;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public Long getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(Long confirmDate) {
        this.confirmDate = confirmDate;
    }
}
