/*
 * Holds the fields of one order list item as plain properties. The Integer getters for id, status
 * and userAStatus return 0 instead of null; every other getter, including the one for the String
 * userBStatus, returns whatever was set, null included.
 */
package com.zenlefen.car.model;

//订单列表item信息
public class ContractInfo {
    private String orderNumber;

    private String contractId;

    private String dealerName;

    private String outName;

    private Integer id;

    /**
     * The numeric status and its display text are stored separately, and setting one never updates
     * the other.
     */
    private Integer status;

    private String statusString;

    /**
     * userAStatus is an Integer while userBStatus is a String, so the two are read and compared
     * differently.
     */
    private Integer userAStatus;

    private String userAStatusString;

    private String userBStatus;//A客户 B客户判断使用

    /**
     * A boxed Long, so it may be null when unset.
     */
    private Long addDate;

    private String carName;

    /**
     * Returns 0 when no id was set.
     */
    public Integer getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns 0 when unset, so callers cannot tell an unset status from a stored 0.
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

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * Follows the same null-to-0 rule as getStatus.
     */
    public Integer getUserAStatus() {
        return userAStatus == null ? 0 : userAStatus;
    }

    public void setUserAStatus(Integer userAStatus) {
        this.userAStatus = userAStatus;
    }

    public String getUserAStatusString() {
        return userAStatusString;
    }

    public void setUserAStatusString(String userAStatusString) {
        this.userAStatusString = userAStatusString;
    }

    public Long getAddDate() {
        return addDate;
    }

    public void setAddDate(Long addDate) {
        this.addDate = addDate;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getUserBStatus() {
        return userBStatus;
    }

    public void setUserBStatus(String userBStatus) {
        this.userBStatus = userBStatus;
    }

    public String getOutName() {
        return outName;
    }

    public void setOutName(String outName) {
        this.outName = outName;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }
}
