/*
 * Generic envelope with mutable fields, where T is the payload type.
 */
package com.zenlefen.car.model;

/**
 * The envelope of every backend answer: success, the payload (or, on failure, the message) in data,
 * and err for server errors.
 */
public class BaseEntity<T> {

    /**
     * A primitive boolean, so an answer that never sets success reads false.
     */
    private boolean success;
    private T data;
    private String err;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
