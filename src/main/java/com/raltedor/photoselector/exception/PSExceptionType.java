package com.raltedor.photoselector.exception;

/**
 * Failure kinds, each holding a fixed user-facing message that PSException reads when it is
 * constructed.
 */
public enum PSExceptionType {


    TYPE_FAILED("操作失败"),
    TYPE_NO_CAMERA("没有相机");



    String stringValue;

    PSExceptionType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
