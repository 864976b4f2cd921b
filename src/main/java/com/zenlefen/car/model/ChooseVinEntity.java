/*
 * Serializable bean for one stock car: stock id, VIN, car name, color and configuration.
 * getStockId turns null into 0; the string getters return null when unset.
 */
package com.zenlefen.car.model;

import java.io.Serializable;

/**
 * A stock car, chosen by its VIN.
 */
public class ChooseVinEntity implements Serializable {

    /**
     * stockId and vin are stored separately; nothing here checks that they name the same car.
     */
    private Integer stockId;
    private String vin;
    private String carName;
    private String color;
    private String carConfig;

    public Integer getStockId() {
        return stockId == null ? 0 : stockId;
    }

    public void setStockId(Integer stockId) {
        this.stockId = stockId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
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
}
