/*
 * Deposit payment status codes 0 to 3 with Chinese display labels, read through LabeledValue.
 */
package com.zenlefen.car.utils.status;

///找车订单状态:0-未支付，1-已支付，待确认，2-已支付,未全部到账，3-已支付，已确认到账

public enum CashDepositInfoStatusEnum implements LabeledValue<CashDepositInfoStatusEnum, Integer> {

    SAVED(0, "未支付"),

    SUMMITED(1, "待确认"),

    UN_CONFIRMED(2, "未全部到账"),

    CONFIRMED(3, "确认到账");

    private final String description;

    private final Integer value;

    /**
     * The code comes first and the label second, as in the other status enums except
     * DealerStatusEnum.
     */
    private CashDepositInfoStatusEnum(Integer value, String description) {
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
