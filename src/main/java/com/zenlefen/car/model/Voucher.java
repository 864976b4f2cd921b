/*
 * Holds a Long id and a name; unlike most of the other models, the id getter returns null when
 * unset, not 0.
 */
package com.zenlefen.car.model;

/**
 * A procedure (手续) a car source can come with.
 */
public class Voucher {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
