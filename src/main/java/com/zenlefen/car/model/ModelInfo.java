/*
 * Holds a model's brand, sub-brand and series, each as an id and name pair, together with a list
 * of ModelItem entries.
 */
package com.zenlefen.car.model;

import java.util.List;

//行情详情---车型信息
public class ModelInfo {
    
    private Integer carBrandId;//品牌ID

    private String carBrandName;//品牌
    
    private Integer carSubBrandId;//子品牌ID
    
    private String carSubBrandName;//子品牌名称
    
    private Integer carSeriesId;//车系ID

    private String carSeriesName;//车系

    /**
     * getTypes returns this field as stored, so it may be null.
     */
    private List<ModelItem> types;//车型

    public List<ModelItem> getTypes() {
        return types;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getTypes.
     */
    public void setTypes(List<ModelItem> types) {
        this.types = types;
    }

    /**
     * The three id getters return 0 instead of null when unset, while the name getters return
     * null.
     */
    public Integer getCarBrandId() {
        return carBrandId == null?0:carBrandId;
    }

    public void setCarBrandId(Integer carBrandId) {
        this.carBrandId = carBrandId;
    }

    public String getCarBrandName() {
        return carBrandName;
    }

    public void setCarBrandName(String carBrandName) {
        this.carBrandName = carBrandName;
    }

    public Integer getCarSubBrandId() {
        return carSubBrandId== null?0:carSubBrandId;
    }

    public void setCarSubBrandId(Integer carSubBrandId) {
        this.carSubBrandId = carSubBrandId;
    }

    public String getCarSubBrandName() {
        return carSubBrandName;
    }

    public void setCarSubBrandName(String carSubBrandName) {
        this.carSubBrandName = carSubBrandName;
    }

    public Integer getCarSeriesId() {
        return carSeriesId== null?0:carSeriesId;
    }

    public void setCarSeriesId(Integer carSeriesId) {
        this.carSeriesId = carSeriesId;
    }

    public String getCarSeriesName() {
        return carSeriesName;
    }

    public void setCarSeriesName(String carSeriesName) {
        this.carSeriesName = carSeriesName;
    }
}
