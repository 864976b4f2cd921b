/*
 * Holds the login user's token, phone, names, portrait and two codes. Text fields return null
 * until set, while status and category default to 0 when missing.
 */
package com.zenlefen.car.model;

/**
 * The user as the login answers it. status: 0/1/2 certification; category: 0 dealer, 1 salesman.
 */
public class UserInfo {

    private String token;
    private String phone;
    private String person;
    private String name;
    private String portrait;
    private Integer status;
    private Integer category;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * A missing status reads 0, the same value as the lowest certification code, so absence and
     * that state look alike.
     */
    public Integer getStatus() {
        return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * A missing category reads 0, so an unset user is treated as a dealer by any check on this
     * value.
     */
    public Integer getCategory() {
        return category == null ? 0 : category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }
}
