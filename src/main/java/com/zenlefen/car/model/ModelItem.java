/*
 * Holds a model's id, name and BigDecimal price; a missing id reads 0, while name and price stay
 * null until set.
 */
package com.zenlefen.car.model;

import java.math.BigDecimal;

/**
 * A car type (model) of a series, with its guide price.
 */
public class ModelItem {

    private Integer id;
    private String name;
    private BigDecimal price;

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

    /**
     * Exact decimal price, null when never set.
     */
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
