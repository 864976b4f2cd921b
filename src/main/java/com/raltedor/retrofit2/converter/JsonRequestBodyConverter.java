/*
 * Writes any value as JSON bytes with fastjson and wraps them in an OkHttp request body marked as
 * UTF-8 JSON. convert casts its untyped argument to T without a check.
 */
package com.raltedor.retrofit2.converter;

import com.alibaba.fastjson.JSON;
import retrofit2.Converter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

final class JsonRequestBodyConverter<T> implements Converter {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Object convert(Object value) throws IOException {
        return toRequestBody((T) value);
    }

    public RequestBody toRequestBody(T t) throws IOException {
        return RequestBody.create(MEDIA_TYPE, JSON.toJSONBytes(t));
    }
}
