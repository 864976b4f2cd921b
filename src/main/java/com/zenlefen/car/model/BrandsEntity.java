/*
 * Maps one car brand row of the CAR_BRANDS table and feeds it to an indexablerv list as an
 * IndexableEntity. The name field doubles as the index field: getFieldIndexBy returns it and
 * setFieldIndexBy overwrites it, while setFieldPinyinIndexBy stores into the same pinyin field as
 * setPinyin.
 */
package com.zenlefen.car.model;

import com.raltedor.orm.core.annotation.Column;
import com.raltedor.orm.core.annotation.Table;

import me.yokeyword.indexablerv.IndexableEntity;

@Table(name = "CAR_BRANDS")
public class BrandsEntity implements IndexableEntity {

    /**
     * tid is the column flagged as the table's id; id is a separate, ordinary column.
     */
    @Column(name = "tid",isId = true)
    private String tid;
    @Column(name = "id")
    private String id;
    @Column(name = "name")
    private String name;
    @Column(name = "icon")
    private String icon;
    @Column(name = "pinyin")
    private String pinyin;

    public BrandsEntity() {
    }

    /**
     * Seven exact brand names are stored with a prefix between '#' marks placed before the
     * original text, so "长城" becomes "#changcheng#长城"; all other names are stored unchanged. name
     * must not be null, because a switch on a null String throws NullPointerException.
     */
    public BrandsEntity(String id, String name, String icon, String pinyin) {
        this.id = id;
        this.icon = icon;
        this.pinyin = pinyin;
        switch (name) {
            case "长安商用":
                this.name = "#changanshangyong#" + name;
                break;
            case "长安轿车":
                this.name = "#changanjiaoche#" + name;
                break;
            case "长安跨越":
                this.name = "#changankuayue#" + name;
                break;
            case "长安华冠":
                this.name = "#changanhuaguan#" + name;
                break;
            case "长久汽车":
                this.name = "#changjiuqiche#" + name;
                break;
            case "长城":
                this.name = "#changcheng#" + name;
                break;
            case "蔚来":
                this.name = "#weilai#" + name;
                break;
            default:
                this.name = name;
        }
    }
    
    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Returns the stored name, including any prefix the constructor added.
     */
    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexByField) {
        this.name = indexByField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
