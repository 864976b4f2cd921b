/*
 * Car listing status codes 0 to 5 with Chinese display labels; from code 2 upward the codes differ
 * from CarDemandStatusEnum, e.g. TRADED is 5 here but 3 there.
 */
package com.zenlefen.car.utils.status;

///车辆状态:0-已删除，1-已下架，2-待审核，3-审核未通过，4-出售中，5-已成交

public enum  CarScourceStatusEnum implements LabeledValue<CarScourceStatusEnum, Integer> {

    DELETED(0, "已删除"),

    CANCELLED(1, "已下架"),

    SUMMITED(2, "待审核"),

    UN_CONFIRMED(3, "审核未通过"),

    CONFIRMED(4, "出售中"),

    TRADED(5, "已成交");

    private final String description;

    private final Integer value;

    /**
     * Takes the code first and the label second.
     */
    private CarScourceStatusEnum(Integer value, String description) {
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
