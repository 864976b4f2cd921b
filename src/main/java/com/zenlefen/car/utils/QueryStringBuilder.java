/*
 * Joins a map into key=value pairs separated by &, inserting keys and values as given without
 * encoding.
 */
package com.zenlefen.car.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QueryStringBuilder {

    public static String toQueryString(Map<String, String> maps) {
        String qString = "";
        List<String> keys = new ArrayList<String>(maps.keySet());
        // Sorting keeps the output independent of map iteration order: {b=2, a=1} gives "a=1&b=2";
        // an empty map gives an empty string.
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = maps.get(key);
            if (i == keys.size() - 1) {
                qString += key + "=" + value;
            } else {
                qString += key + "=" + value + "&";
            }
        }
        return qString;
    }
}
