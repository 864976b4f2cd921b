/*
 * Pairs an id with a duration label; both getters return null when unset, with no default, unlike
 * the id getters in the other beans that mask null.
 */
package com.zenlefen.car.model;

/**
 * A validity period a source or demand can be published for.
 */
public class CarValidity {

    private Long id;
    private String duration;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
