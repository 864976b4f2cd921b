/*
 * List-row bean for an inspection: id, status code, order number, car name, VIN and summitDate.
 * getId and getStatus both turn null into 0; the strings and summitDate return null when unset.
 */
package com.zenlefen.car.model;

/**
 * A row of the inspection lists.
 */
public class CheckVehicle {

    private Integer id;
    /**
     * Status is an integer with no mapping in this class; an unset status reads 0, the same as a
     * real 0.
     */
    private Integer status;
    private String orderNumber;
    private String carName;
    private String vin;
    private Long summitDate;

    public Integer getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Long getSummitDate() {
        return summitDate;
    }

    public void setSummitDate(Long summitDate) {
        this.summitDate = summitDate;
    }
}
