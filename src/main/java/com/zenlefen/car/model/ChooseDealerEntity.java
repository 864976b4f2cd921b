/*
 * Serializable pair of dealer id and name; getId turns null into 0, while getName can return null,
 * so an unset dealer reads as id 0 with no name.
 */
package com.zenlefen.car.model;

import java.io.Serializable;

/**
 * A dealer a stock-out can go to.
 */
public class ChooseDealerEntity implements Serializable {

    private Integer id;
    private String name;

    public Integer getId() {
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
