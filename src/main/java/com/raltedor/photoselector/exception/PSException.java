/*
 * Checked exception whose message and detail message are both the text held by the given exception
 * type.
 */
package com.raltedor.photoselector.exception;

public class PSException extends Exception {

    private String detailMessage;

    public PSException(PSExceptionType psExceptionType) {
        super(psExceptionType.getStringValue());
        this.detailMessage = psExceptionType.getStringValue();
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
