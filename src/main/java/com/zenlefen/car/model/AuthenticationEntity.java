/*
 * Holds a dealer's certification record as a Serializable bean: a status with a remark, company
 * fields with a province, city and county location, and legal-person contact fields. The status,
 * provinceNid and cityNid getters turn null into 0; all other getters return fields unchanged. It
 * declares no serialVersionUID, so Java computes one from the class shape, and changing fields can
 * make earlier serialized forms fail to read back.
 */
package com.zenlefen.car.model;

import java.io.Serializable;

/**
 * The dealer's certification record: company part and legal-person part.
 */
public class AuthenticationEntity implements Serializable {

    /**
     * Status as an integer code with no mapping here; null reads as 0.
     */
    private Integer status;
    private String remark;
    private String companyName;
    private String documentId;
    /**
     * Location is kept twice, names as strings and province and city as numeric ids, and nothing
     * keeps a name and its id in step; county has a name only, no id.
     */
    private String province;
    private Integer provinceNid;
    private String city;
    private Integer cityNid;
    private String county;
    private String address;
    /**
     * A plain string with no parsing; the class does not fix its form, and the same holds for
     * legalPersonPic.
     */
    private String businessLicense;
    private String legalPersonName;
    private String legalPersonId;
    private String legalPersonPhone;
    private String legalPersonEmail;
    private String legalPersonPic;

    /**
     * Null becomes 0, so a record without a status reads the same as status 0.
     */
    public Integer getStatus() {
        return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Like the status getter, an unset provinceNid reads as 0, and getCityNid does the same.
     */
    public Integer getProvinceNid() {
        return provinceNid == null ? 0 : provinceNid;
    }

    public void setProvinceNid(Integer provinceNid) {
        this.provinceNid = provinceNid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getCityNid() {
        return cityNid == null ? 0 : cityNid;
    }

    public void setCityNid(Integer cityNid) {
        this.cityNid = cityNid;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public void setBusinessLicense(String businessLicense) {
        this.businessLicense = businessLicense;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public void setLegalPersonName(String legalPersonName) {
        this.legalPersonName = legalPersonName;
    }

    public String getLegalPersonId() {
        return legalPersonId;
    }

    public void setLegalPersonId(String legalPersonId) {
        this.legalPersonId = legalPersonId;
    }

    public String getLegalPersonPhone() {
        return legalPersonPhone;
    }

    public void setLegalPersonPhone(String legalPersonPhone) {
        this.legalPersonPhone = legalPersonPhone;
    }

    public String getLegalPersonEmail() {
        return legalPersonEmail;
    }

    public void setLegalPersonEmail(String legalPersonEmail) {
        this.legalPersonEmail = legalPersonEmail;
    }

    public String getLegalPersonPic() {
        return legalPersonPic;
    }

    public void setLegalPersonPic(String legalPersonPic) {
        this.legalPersonPic = legalPersonPic;
    }
}
