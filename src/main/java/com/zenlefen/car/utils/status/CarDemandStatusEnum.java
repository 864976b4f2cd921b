/*
 * Car demand status codes 0 to 3, each paired with a Chinese display label; getValue returns the
 * code and getDisplayName returns the label.
 */
package com.zenlefen.car.utils.status;

public enum  CarDemandStatusEnum implements LabeledValue<CarDemandStatusEnum, Integer> {

    DELETED(0, "已删除"),

    CANCELLED(1, "已下架"),

    SUMMITED(2, "寻车中"),

    TRADED(3, "已成交");

    private final String description;

    private final Integer value;

    /**
     * Takes the code first and the label second.
     */
    private CarDemandStatusEnum(Integer value, String description) {
        this.description = description;
        this.value = value;
    }

    @Override
    public String getDisplayName() {
        return description;
    }

    @Override
    public Integer getValue() {
        return value;
    }
}
