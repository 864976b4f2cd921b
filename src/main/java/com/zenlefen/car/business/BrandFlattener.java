/*
 * Turns brands grouped by initial letter into one flat list of BrandsEntity rows. The group's
 * letter is copied onto each brand, so the grouping survives flattening.
 */
package com.zenlefen.car.business;

import com.zenlefen.car.model.AllBrands;
import com.zenlefen.car.model.BrandsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌展开工具类
 */
public class BrandFlattener {

    public static List<BrandsEntity> flattenBrands(List<AllBrands> allBrands) {
        List<BrandsEntity> result = new ArrayList<>();
        BrandsEntity brands;
        String id;
        String name;
        String icon;
        String letter;
        // Output order is group by group, then brand by brand within each group. A group with an
        // empty brand list adds nothing, and a null list throws NullPointerException.
        for (int i = 0; i < allBrands.size(); i++) {
            for (int j = 0; j < allBrands.get(i).getBrand().size(); j++) {
                id = allBrands.get(i).getBrand().get(j).getId();
                name = allBrands.get(i).getBrand().get(j).getName();
                icon = allBrands.get(i).getBrand().get(j).getIcon();
                letter = allBrands.get(i).getLetter();
                brands = new BrandsEntity(id, name, icon, letter);
                result.add(brands);
            }
        }
        return result;
    }
}
