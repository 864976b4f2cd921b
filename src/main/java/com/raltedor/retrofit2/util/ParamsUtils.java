/*
 * Strips null values out of a request parameter map before it is sent.
 */
package com.raltedor.retrofit2.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数处理：每个 @FieldMap / @QueryMap 参数在发送前经过这里
 */
public final class ParamsUtils {

    private ParamsUtils() {/* cannot be instantiated */}

    /**
     * Returns a copy without the entries whose value is null, since Retrofit rejects a null
     * value in a field or query map. Such a key is simply not sent.
     */
    public static Map<String, String> build(Map<String, String> params) {
        // A new HashMap, so the input is never changed and its iteration order is not kept.
        // Example: {a=1, b=null} gives {a=1}.
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
