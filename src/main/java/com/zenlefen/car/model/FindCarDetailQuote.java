/*
 * Holds one quote record for a detail view as plain String and Long properties with no defaults,
 * so each getter returns null until its setter has run.
 */
package com.zenlefen.car.model;

// 详情---报价记录
public class FindCarDetailQuote {
    private String contacts;  //经销商名称
    private String phone;     //经销商手机号
    private String area;      //区域
    /**
     * quoteString and quoteLocation are stored exactly as given, with no formatting.
     */
    private String quoteString;
    /**
     * A boxed Long; callers must check it for null before unboxing.
     */
    private Long deadlineDate;
    private String quoteLocation;
    private String portrait;

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getQuoteString() {
        return quoteString;
    }

    public void setQuoteString(String quoteString) {
        this.quoteString = quoteString;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getDeadlineDate() {
        return deadlineDate;
    }

    public void setDeadlineDate(Long deadlineDate) {
        this.deadlineDate = deadlineDate;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getQuoteLocation() {
        return quoteLocation;
    }

    public void setQuoteLocation(String quoteLocation) {
        this.quoteLocation = quoteLocation;
    }
}
