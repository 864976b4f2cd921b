/*
 * Contract for the status enums: a display label plus a typed value.
 */
package com.zenlefen.car.utils.status;

public interface LabeledValue<E extends Enum<?>, T> {

    String getDisplayName();

    T getValue();

}
