/*
 * Plain holder of an image address, a link address and an activity theme text for one home-screen
 * item; nothing is checked or defaulted, so each reads null until set.
 */
package com.zenlefen.car.model;

/**
 * A carousel or activity item of the home screen.
 */
public class HomeEntity {

    private String imagUrl;
    private String linkUrl;
    private String activityTheme;

    public String getImagUrl() {
        return imagUrl;
    }

    public void setImagUrl(String imagUrl) {
        this.imagUrl = imagUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getActivityTheme() {
        return activityTheme;
    }

    public void setActivityTheme(String activityTheme) {
        this.activityTheme = activityTheme;
    }
}
