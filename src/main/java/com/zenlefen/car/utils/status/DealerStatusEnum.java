/*
 * Dealer verification status codes 0 to 2 with Chinese display labels, exposed through
 * LabeledValue.
 */
package com.zenlefen.car.utils.status;

public enum DealerStatusEnum  implements LabeledValue<DealerStatusEnum, Integer>{
    ///经销商认证状态:0-未认证、1-已认证、2-已认证未通过
    DEALER_AUTHENTICATION_NO("未认证", 0),
    DEALER_AUTHENTICATION_YES("已认证", 1),
    DEALER_AUTHENTICATION_FAIL("未通过",2);

    private final String description;

    private final Integer value;

    /**
     * Unlike the other status enums, this constructor takes the label first and the code second.
     */
    private DealerStatusEnum(String type, Integer value) {
        this.description = type;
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
