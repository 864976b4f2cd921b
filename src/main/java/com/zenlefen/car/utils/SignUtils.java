/*
 * Forwards the map to QueryStringBuilder unchanged, the same helper ParamUtils uses.
 */
package com.zenlefen.car.utils;

import java.util.Map;

/**
 * The sorted k=v&... text a request is signed over.
 */
public class SignUtils {

    public static String toQueryString(Map<String, String> params) {
        return QueryStringBuilder.toQueryString(params);
    }
}
