/*
 * Forwards the map to QueryStringBuilder unchanged; ordering and joining happen there.
 */
package com.zenlefen.car.utils;

import java.util.Map;

/**
 * The sorted k=v&... text a request is signed over.
 */
public class ParamUtils {

    public static String joinParams(Map<String, String> params) {
        return QueryStringBuilder.toQueryString(params);
    }
}
