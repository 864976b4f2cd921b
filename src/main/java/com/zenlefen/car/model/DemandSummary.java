/*
 * Carries one demand's summary: car name, issue and over dates, outer and inner colours, guide and
 * wanted prices, area, finder, city and remark, each with a plain getter and setter. It is
 * Serializable with no serialVersionUID, so the runtime derives one from the class shape and a
 * changed field list alters it. No method reads one field while setting another, so the fields can
 * be filled in any order.
 */
package com.zenlefen.car.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * This is a plain Serializable holder. Every field, including the prices, stays null until set,
 * because no getter here supplies a default.
 */
public class DemandSummary implements Serializable {
    private String carName;
    /**
     * The issue and over dates are kept as strings with no parsing, so any format check or date
     * ordering is left to the caller.
     */
    private String issueDate;
    /**
     * overDate is independent of issueDate; nothing here keeps it after issueDate.
     */
    private String overDate;
    /**
     * Outer and inner colours are separate strings with no shared list of allowed values.
     */
    private String colorOut;
    private String colorIn;
    /**
     * Prices use BigDecimal to avoid binary rounding. Compare them with compareTo, because equals
     * treats 1.0 and 1.00 as different.
     */
    private BigDecimal guidePrice;
    private BigDecimal wantPrice;//想要的价格
    private String area;//区域
    private String finder;//现款现车
    /**
     * area and city are separate strings, so an area need not contain the city set here.
     */
    private String city;
    /**
     * remark is free text with no length limit in this class.
     */
    private String remark;

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getOverDate() {
        return overDate;
    }

    public void setOverDate(String overDate) {
        this.overDate = overDate;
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

    public BigDecimal getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(BigDecimal guidePrice) {
        this.guidePrice = guidePrice;
    }

    public BigDecimal getWantPrice() {
        return wantPrice;
    }

    public void setWantPrice(BigDecimal wantPrice) {
        this.wantPrice = wantPrice;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getFinder() {
        return finder;
    }

    public void setFinder(String finder) {
        this.finder = finder;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
