/*
 * Inspection status codes 0 to 3 mapped to Chinese display labels through LabeledValue, matching
 * the code list in the comment above the enum.
 */
package com.zenlefen.car.utils.status;

///检测状态:0-未处理，1-待确认，2-未通过，3-已确认
public enum CarInspectionInfoStatusEnum implements LabeledValue<CarInspectionInfoStatusEnum, Integer> {

    SAVED(0, "未处理"),

    SUMMITTED(1, "待确认"),

    CONFIRM_FAILED(2, "未通过"),

    CONFIRM_APPROVED(3, "已确认");

    private final String description;

    private final Integer value;

    /**
     * Takes the code first and the label second.
     */
    private CarInspectionInfoStatusEnum(Integer value, String description) {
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
