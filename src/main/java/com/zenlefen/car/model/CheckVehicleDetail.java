/*
 * Detail bean for one inspection: VIN, a remark and a confirm remark, a picture string, and add
 * and confirm times. No getter supplies a default, so every field may be null.
 */
package com.zenlefen.car.model;

/**
 * An inspection as shown in its detail screen.
 */
public class CheckVehicleDetail {

    private String vin;
    private String remark;
    private String confirmRemark;
    /**
     * pic is a plain string; its form is not fixed here.
     */
    private String pic;
    /**
     * addTime and confirmDate are independent boxed Longs; confirmDate can be null while addTime
     * is set.
     */
    private Long addTime;
    private Long confirmDate;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getConfirmRemark() {
        return confirmRemark;
    }

    public void setConfirmRemark(String confirmRemark) {
        this.confirmRemark = confirmRemark;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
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
