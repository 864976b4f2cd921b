/*
 * Maps one region row to fields through the Column and Table annotations, with nid marked as the
 * id column.
 */
package com.zenlefen.car.model;

import com.raltedor.orm.core.annotation.Column;
import com.raltedor.orm.core.annotation.Table;

/**
 * A region (province, city or county) of the bundled region database car.db, table region. Provinces
 * have pid 0; a city's pid is its province's nid, a county's pid its city's nid.
 */
@Table(name = "region")
public class DBEntity {

    @Column(name = "nid", isId = true)
    private Long nid;
    @Column(name = "pid")
    private Long pid;
    @Column(name = "name")
    private String name;

    public Long getNid() {
        // A null nid reads as 0, the same value the class comment gives provinces as pid.
        return nid == null ? 0 : nid;
    }

    public void setNid(Long nid) {
        this.nid = nid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The wheels show an item by its toString.
     */
    @Override
    public String toString() {
        // Returns name as is, so an unnamed region yields null rather than text.
        return name;
    }
}
