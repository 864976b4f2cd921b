/*
 * Holds one advance order as a mutable bean: a vehicle chosen by four ids with their display
 * names, the money figures, order and supplier data, two sets of account fields and several
 * picture strings. Every getter returns its field unchanged except the four id getters and
 * getAmount, which turn null into 0. Nothing checks or links the fields, so any agreement between
 * ids and names, or between prices, depends on whoever fills the object. There is no required
 * order of calls; an unset field simply reads as null or 0.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

/**
 * An advance (垫资) order as applied for and as shown in its detail screens.
 */
public class AddAdvance {

    /**
     * The four ids pick the vehicle from brand down to type; each getter masks null as 0, so a
     * caller cannot tell an unset id from an id of 0.
     */
    private Integer carBrandId;
    private Integer carSubBrandId;
    private Integer carSeriesId;
    private Integer carTypeId;
    /**
     * Display names for the ids above; they are stored independently, so setting an id leaves its
     * name as it was, and the other way round.
     */
    private String carBrandsName;
    private String carSubBrandName;
    private String carSeriesName;
    private String carTypeName;
    /**
     * A count held as Integer; getAmount returns 0 when it is null.
     */
    private Integer amount;
    /**
     * Money values as BigDecimal, returned as null when unset with no default; arithmetic on them
     * must handle null first.
     */
    private BigDecimal totalPrice;
    private BigDecimal paymentAmount;
    private BigDecimal earnest;
    private BigDecimal deposit;
    /**
     * Stored as given with no scaling, so whether it is a fraction or a percent is not fixed by
     * this class.
     */
    private BigDecimal interestRate;
    private String description;
    private String remark;
    private String carName;
    private String color;
    private String carConfig;
    private String dealerName;
    private String orderNumber;
    /**
     * Status is held only as text; this class has no numeric status beside it.
     */
    private String statusString;
    /**
     * Times as boxed Long with no default; unboxing a null one into long throws
     * NullPointerException.
     */
    private Long addTime;
    private Long payDate;
    /**
     * Supplier contact and address fields, plain strings with no format checks.
     */
    private String supplierName;
    private String supplierPerson;
    private String supplierPhone;
    private String supplierAddress;
    private String supplierProvinceCity;
    /**
     * Primary account triple; the Bak fields below form a second triple of the same shape, set and
     * read separately.
     */
    private String accountNumber;
    private String accountName;
    private String openningBank;
    private String accountNumberBak;
    private String accountNameBak;
    private String openningBankBak;
    /**
     * The contract and picture fields are plain strings; this class does not parse them, so their
     * form is decided where they are filled and read.
     */
    private String contracts;
    private String depositPic;
    private String supplierInfoPic;
    private String supplierAddressPic;
    private String supplementPic;
    /**
     * supplementExplain and supplementPic are set separately; either can be present without the
     * other.
     */
    private String supplementExplain;

    /**
     * Returns 0 instead of null so callers can unbox without a check; an object built with no
     * setCarBrandId call reads 0 here.
     */
    public Integer getCarBrandId() {
        return carBrandId == null ? 0 : carBrandId;
    }

    public void setCarBrandId(Integer carBrandId) {
        // Stores null as given; the masking happens only on read, so the field itself can still be
        // null.
        this.carBrandId = carBrandId;
    }

    public Integer getCarSubBrandId() {
        return carSubBrandId == null ? 0 : carSubBrandId;
    }

    public void setCarSubBrandId(Integer carSubBrandId) {
        this.carSubBrandId = carSubBrandId;
    }

    public Integer getCarSeriesId() {
        return carSeriesId == null ? 0 : carSeriesId;
    }

    public void setCarSeriesId(Integer carSeriesId) {
        this.carSeriesId = carSeriesId;
    }

    public Integer getCarTypeId() {
        return carTypeId == null ? 0 : carTypeId;
    }

    public void setCarTypeId(Integer carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCarBrandsName() {
        return carBrandsName;
    }

    public void setCarBrandsName(String carBrandsName) {
        this.carBrandsName = carBrandsName;
    }

    public String getCarSubBrandName() {
        return carSubBrandName;
    }

    public void setCarSubBrandName(String carSubBrandName) {
        this.carSubBrandName = carSubBrandName;
    }

    public String getCarSeriesName() {
        return carSeriesName;
    }

    public void setCarSeriesName(String carSeriesName) {
        this.carSeriesName = carSeriesName;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    /**
     * Same null-to-0 rule as the ids; an unset amount reads as 0 rather than null.
     */
    public Integer getAmount() {
        return amount == null ? 0 : amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    /**
     * No default here, unlike the ids: an unset total price returns null.
     */
    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public BigDecimal getEarnest() {
        return earnest;
    }

    public void setEarnest(BigDecimal earnest) {
        this.earnest = earnest;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public BigDecimal getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(BigDecimal interestRate) {
        this.interestRate = interestRate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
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

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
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

    /**
     * Returned boxed and may be null; check before formatting it as a time.
     */
    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public Long getPayDate() {
        return payDate;
    }

    public void setPayDate(Long payDate) {
        this.payDate = payDate;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getSupplierPerson() {
        return supplierPerson;
    }

    public void setSupplierPerson(String supplierPerson) {
        this.supplierPerson = supplierPerson;
    }

    public String getSupplierPhone() {
        return supplierPhone;
    }

    public void setSupplierPhone(String supplierPhone) {
        this.supplierPhone = supplierPhone;
    }

    public String getSupplierAddress() {
        return supplierAddress;
    }

    public void setSupplierAddress(String supplierAddress) {
        this.supplierAddress = supplierAddress;
    }

    public String getSupplierProvinceCity() {
        return supplierProvinceCity;
    }

    public void setSupplierProvinceCity(String supplierProvinceCity) {
        this.supplierProvinceCity = supplierProvinceCity;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getOpenningBank() {
        return openningBank;
    }

    public void setOpenningBank(String openningBank) {
        this.openningBank = openningBank;
    }

    public String getAccountNumberBak() {
        return accountNumberBak;
    }

    public void setAccountNumberBak(String accountNumberBak) {
        this.accountNumberBak = accountNumberBak;
    }

    public String getAccountNameBak() {
        return accountNameBak;
    }

    public void setAccountNameBak(String accountNameBak) {
        this.accountNameBak = accountNameBak;
    }

    public String getOpenningBankBak() {
        return openningBankBak;
    }

    public void setOpenningBankBak(String openningBankBak) {
        this.openningBankBak = openningBankBak;
    }

    public String getContracts() {
        return contracts;
    }

    public void setContracts(String contracts) {
        this.contracts = contracts;
    }

    public String getDepositPic() {
        return depositPic;
    }

    public void setDepositPic(String depositPic) {
        this.depositPic = depositPic;
    }

    public String getSupplierInfoPic() {
        return supplierInfoPic;
    }

    public void setSupplierInfoPic(String supplierInfoPic) {
        this.supplierInfoPic = supplierInfoPic;
    }

    public String getSupplierAddressPic() {
        return supplierAddressPic;
    }

    public void setSupplierAddressPic(String supplierAddressPic) {
        this.supplierAddressPic = supplierAddressPic;
    }

    public String getSupplementPic() {
        return supplementPic;
    }

    public void setSupplementPic(String supplementPic) {
        this.supplementPic = supplementPic;
    }

    public String getSupplementExplain() {
        return supplementExplain;
    }

    public void setSupplementExplain(String supplementExplain) {
        this.supplementExplain = supplementExplain;
    }
}
