/*
 * Plain holder of one feedback text and its creation time; neither getter substitutes a default,
 * so both read null until set.
 */
package com.zenlefen.car.model;

/**
 * One feedback on a car source.
 */
public class FeedbackList {

    private String feedback;
    private Long createDate;

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }
}
