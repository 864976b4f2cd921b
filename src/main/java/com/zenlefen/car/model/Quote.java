/*
 * Plain holder for one quote row: a car name, the quote and status as ready texts, and two time
 * values. Only the id getter defaults, turning a missing id into 0.
 */
package com.zenlefen.car.model;

/**
 * A row of "my quotes". id is the id of the demand quoted on.
 */
public class Quote {

    private Integer id;
    private String carName;
    /**
     * The quote is text, not a number, so no price arithmetic happens on it here.
     */
    private String quoteString;
    private String statusString;
    private Long addDate;
    /**
     * Nullable Long like addDate; DateUtils.formatDateTime shows either one as an empty text when
     * null.
     */
    private Long deadlineDate;

    public Integer getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getQuoteString() {
        return quoteString;
    }

    public void setQuoteString(String quoteString) {
        this.quoteString = quoteString;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public Long getAddDate() {
        return addDate;
    }

    public void setAddDate(Long addDate) {
        this.addDate = addDate;
    }

    public Long getDeadlineDate() {
        return deadlineDate;
    }

    public void setDeadlineDate(Long deadlineDate) {
        this.deadlineDate = deadlineDate;
    }
}
