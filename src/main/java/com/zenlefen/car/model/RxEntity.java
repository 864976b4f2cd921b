package com.zenlefen.car.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable value object describing a car choice plus page state such as issueType, pageTab and
 * hasNewMsg. The car choice covers brand, sub-brand, series and type with ids and names, along
 * with colours, configuration and talk price. Each of the four constructors fills at most one
 * field, and the rest stay at Java defaults (0, false, null) until set through the setters.
 * Numeric ids and flags are primitives, so they read 0 or false when never set rather than null.
 */
public class RxEntity implements Serializable {

    public RxEntity() {

    }

    /**
     * Sets only issueType; all car fields keep their defaults.
     */
    public RxEntity(String issueType) {
        this.issueType = issueType;
    }

    /**
     * pageTab is a primitive int, so the Integer argument is unboxed here and a null argument
     * throws NullPointerException.
     */
    public RxEntity(Integer pageTab) {
        this.pageTab = pageTab;
    }

    /**
     * Same unboxing rule as the Integer constructor: passing a null Boolean throws
     * NullPointerException. A bare null literal as argument does not compile, since the String,
     * Integer and Boolean constructors all accept it.
     */
    public RxEntity(Boolean hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
    }

    /**
     * 0 means the brand id was never set, since the int field cannot hold null.
     */
    private int carBrandsId;
    private String carBrandsName;
    public int getCarBrandsId() {
        return carBrandsId;
    }

    public void setCarBrandsId(int carBrandsId) {
        this.carBrandsId = carBrandsId;
    }

    public String getCarBrandsName() {
        return carBrandsName;
    }

    public void setCarBrandsName(String carBrandsName) {
        this.carBrandsName = carBrandsName;
    }

    private int carSubBrandId;
    private String carSubBrandName;


    private int carSeriesId;
    private String carSeriesName;

    private int carTypeId;
    private String carTypeName;

    private String carColor;
    private String carConfig;


    private String colorOut;
    private String colorIn;
    public String getCarConfig() {
        return carConfig;
    }

    public void setCarConfig(String carConfig) {
        this.carConfig = carConfig;
    }


    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }
    /**
     * The duration is held twice, as text in durationDescription and as a count in durationNumber;
     * nothing in this class keeps the two in step.
     */
    private String validity;
    private String durationDescription;
    private int durationNumber;
    private String area;
    private boolean hasNewMsg;

    private int pageTab;

    /**
     * BigDecimal keeps the price's exact decimal digits; the field stays null until setTalkPrice
     * is called.
     */
    private BigDecimal talkPrice;
public BigDecimal getTalkPrice() {
        return talkPrice;
    }

    public void setTalkPrice(BigDecimal talkPrice) {
        this.talkPrice = talkPrice;
    }
    private String issueType;

    public int getCarSubBrandId() {
        return carSubBrandId;
    }

    public void setCarSubBrandId(int carSubBrandId) {
        this.carSubBrandId = carSubBrandId;
    }

    public String getCarSubBrandName() {
        return carSubBrandName;
    }

    public void setCarSubBrandName(String carSubBrandName) {
        this.carSubBrandName = carSubBrandName;
    }

    public int getCarSeriesId() {
        return carSeriesId;
    }

    public void setCarSeriesId(int carSeriesId) {
        this.carSeriesId = carSeriesId;
    }

    public String getCarSeriesName() {
        return carSeriesName;
    }

    public void setCarSeriesName(String carSeriesName) {
        this.carSeriesName = carSeriesName;
    }

    public int getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(int carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getColorOut() {
        return colorOut;
    }

    public void setColorOut(String colorOut) {
        this.colorOut = colorOut;
    }

    public String getColorIn() {
        return colorIn;
    }

    public void setColorIn(String colorIn) {
        this.colorIn = colorIn;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getDurationDescription() {
        return durationDescription;
    }

    public void setDurationDescription(String durationDescription) {
        this.durationDescription = durationDescription;
    }

    public int getDurationNumber() {
        return durationNumber;
    }

    public void setDurationNumber(int durationNumber) {
        this.durationNumber = durationNumber;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Boolean getter named isHasNewMsg after the field hasNewMsg; it returns false when never set.
     */
    public boolean isHasNewMsg() {
        return hasNewMsg;
    }

    public void setHasNewMsg(boolean hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
    }

    public int getPageTab() {
        return pageTab;
    }

    public void setPageTab(int pageTab) {
        this.pageTab = pageTab;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }
}
